/*
 * Stand-in for the native licence library liblicense-<os>-x<bits> that
 * com.garrafen.licenses.LicenseManager loads (through
 * com.garrafen.licenses.nativelib.NativeLoader). The real library reads and
 * verifies licence files; this stand-in always refuses: it grants no licence,
 * whatever licence files exist, so every licence check stays in force.
 *
 * Only the natives that the program calls:
 *   getLicenses()     one LicenseFile for each file in the folders of
 *                     getLicensePath(), each refused: not loaded, with an error
 *                     saying that this stand-in verifies no licence file, and no
 *                     evaluations or assignments (an empty list for no files);
 *   getLicensePath()  one folder, <user.home>/.garrafen/licenses (read from the
 *                     system property user.home at each call), beside the
 *                     ~/.garrafen/signandsave.properties preferences;
 *   getVersion(), getBuildDate()  say that this is the stand-in;
 *   removeAllDevices(), addDeviceUuid(String)  keep the registered pad UUIDs
 *                     in memory (they unlock nothing here).
 *
 * Built by the Maven build (gcc -shared -fPIC) into target/native as
 * liblicense-linux-x64.so; found through -Dlibrary.licenselib.directory.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define LICENSE_FOLDER "/.garrafen/licenses"
#define MAX_DEVICES 64
#define UUID_LENGTH 36

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char devices[MAX_DEVICES][UUID_LENGTH + 1];
static int deviceCount = 0;

JNIEXPORT jobject JNICALL
Java_com_garrafen_licenses_LicenseManager_getLicensePath(JNIEnv *env, jclass cls)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jclass fileClass = (*env)->FindClass(env, "java/io/File");
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jmethodID getProperty, fileInit, listInit, add;
	jstring home, folder;
	jobject path, list;
	const char *homeChars;
	char *folderChars;

	if (systemClass == NULL || fileClass == NULL || listClass == NULL)
		return NULL;
	getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;");
	home = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
		(*env)->NewStringUTF(env, "user.home"));
	if (home == NULL)
		return NULL;

	homeChars = (*env)->GetStringUTFChars(env, home, NULL);
	folderChars = malloc(strlen(homeChars) + sizeof(LICENSE_FOLDER));
	strcpy(folderChars, homeChars);
	strcat(folderChars, LICENSE_FOLDER);
	(*env)->ReleaseStringUTFChars(env, home, homeChars);
	folder = (*env)->NewStringUTF(env, folderChars);
	free(folderChars);

	fileInit = (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V");
	path = (*env)->NewObject(env, fileClass, fileInit, folder);
	listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
	list = (*env)->NewObject(env, listClass, listInit);
	add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	(*env)->CallBooleanMethod(env, list, add, path);
	return list;
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_licenses_LicenseManager_getLicenses(JNIEnv *env, jclass cls)
{
	jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
	jclass fileClass = (*env)->FindClass(env, "java/io/File");
	jclass licenseFileClass = (*env)->FindClass(env, "com/garrafen/licenses/LicenseFile");
	jmethodID listInit, add, size, get, listFiles, isFile, getPath, licenseFileInit;
	jobject folders, licenses;
	jstring error;
	jint i, j;

	if (listClass == NULL || fileClass == NULL || licenseFileClass == NULL)
		return NULL;
	listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
	add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
	size = (*env)->GetMethodID(env, listClass, "size", "()I");
	get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	listFiles = (*env)->GetMethodID(env, fileClass, "listFiles", "()[Ljava/io/File;");
	isFile = (*env)->GetMethodID(env, fileClass, "isFile", "()Z");
	getPath = (*env)->GetMethodID(env, fileClass, "getPath", "()Ljava/lang/String;");
	licenseFileInit = (*env)->GetMethodID(env, licenseFileClass, "<init>",
		"(Ljava/lang/String;ZLjava/lang/String;Ljava/util/List;Ljava/util/List;)V");
	error = (*env)->NewStringUTF(env, "this stand-in licence library verifies no licence file");

	licenses = (*env)->NewObject(env, listClass, listInit);
	folders = Java_com_garrafen_licenses_LicenseManager_getLicensePath(env, cls);
	if (folders == NULL)
		return licenses;
	for (i = 0; i < (*env)->CallIntMethod(env, folders, size); i++) {
		jobject folder = (*env)->CallObjectMethod(env, folders, get, i);
		jobjectArray files = (jobjectArray) (*env)->CallObjectMethod(env, folder, listFiles);

		for (j = 0; files != NULL && j < (*env)->GetArrayLength(env, files); j++) {
			jobject file = (*env)->GetObjectArrayElement(env, files, j);

			if ((*env)->CallBooleanMethod(env, file, isFile))
				(*env)->CallBooleanMethod(env, licenses, add, (*env)->NewObject(env, licenseFileClass,
					licenseFileInit, (*env)->CallObjectMethod(env, file, getPath), JNI_FALSE, error,
					(*env)->NewObject(env, listClass, listInit), (*env)->NewObject(env, listClass, listInit)));
			(*env)->DeleteLocalRef(env, file);
		}
	}
	return licenses;
}

JNIEXPORT jstring JNICALL
Java_com_garrafen_licenses_LicenseManager_getVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stand-in licence library (grants no licence)");
}

JNIEXPORT jstring JNICALL
Java_com_garrafen_licenses_LicenseManager_getBuildDate(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stand-in, built " __DATE__ " " __TIME__);
}

JNIEXPORT void JNICALL
Java_com_garrafen_licenses_LicenseManager_removeAllDevices(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	deviceCount = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_garrafen_licenses_LicenseManager_addDeviceUuid(JNIEnv *env, jclass cls, jstring uuid)
{
	const char *chars;
	int i;

	if (uuid == NULL)
		return;
	chars = (*env)->GetStringUTFChars(env, uuid, NULL);
	pthread_mutex_lock(&lock);
	for (i = 0; i < deviceCount; i++) {
		if (strcmp(devices[i], chars) == 0)
			break;
	}
	if (i == deviceCount && deviceCount < MAX_DEVICES) {
		strncpy(devices[deviceCount], chars, UUID_LENGTH);
		devices[deviceCount][UUID_LENGTH] = '\0';
		deviceCount++;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, uuid, chars);
}
