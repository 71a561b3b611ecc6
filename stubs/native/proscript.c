/*
 * Stand-in for the ProScript JNI bindings libscriptel-proscript-jnibindings-<os>-<arch>,
 * the native driver of a Garrafen signature pad that com.garrafen.proscript.DeviceManager
 * loads (through com.garrafen.proscript.nativelib.NativeLoader) and com.garrafen.proscript.Device
 * calls. No pad is plugged into this machine; this library presents one and plays a pen file.
 *
 * The pad: one LCD signature pad, path "standin:pad0", vendor 0x18fb, product 0x1501,
 * model "ST1501 LCD Pad (stand-in)", manufacturer "Garrafen", driver "REAL";
 * display 240 x 64 pixels, 4-bit grey, text cells 6 x 8 pixels, 16 regions, captions of
 * 16 characters; pen coordinates 0..2399 x 0..639; firmware 1.4.2; a HID magnetic card
 * reader; screens and regions supported. GARRAFEN_PAD_COUNT=0 presents no pad (any other
 * value, or none, presents the one pad).
 *
 * The pen: the text file named by GARRAFEN_PAD_INPUT, one line each:
 *   X Y             a pen sample in the pad's coordinates, pen down;
 *   (empty line)    lifts the pen (a pen-up Coordinate at the last position);
 *   button N        presses on-screen region N (a ButtonPress; Sign and Save: 3 = OK, 4 = Clear),
 *                   after a pause of 300 ms, as a hand takes to move from the ink to the button;
 *   card T1|T2|T3   swipes a card with these three tracks (a MagneticCardSwipe);
 *   unplug          detaches the pad: the detach notification is pushed through
 *                   DeviceManager.pushDeviceNotification, read() fails with an IOException,
 *                   and from then on the pad is not attached;
 *   plug            (after unplug) attaches the pad again a second after the unplug: the
 *                   attach notification is pushed from a thread of the stand-in, as at a real
 *                   plug-in, and the lines after it are played once the program has opened the
 *                   pad again. Lines between unplug and plug are skipped; without a plug line
 *                   the pad stays detached.
 * The file is opened at the first read() of the process (not at open()), whichever Device
 * object reads it, and each read() delivers the next line's event to the Device's input
 * listeners, one pen sample every 5 ms. A pen still down at the end of the file is lifted.
 * Once the file is read, or with no file, the pad stays attached and idle: read() waits
 * 50 ms and returns. Lines not understood are reported on stderr and skipped. The pad starts
 * in pen run mode; in command run mode (setRunMode(0)) it reports no input.
 *
 * Only the natives that the program calls are here. Screen calls check their arguments
 * against the display and keep the pad's screen state (defined regions and screens, the
 * active screen); the stand-in keeps no picture of the display. Firmware pages are checked
 * (size, alignment, checksum) and counted until setFirmwareComplete().
 *
 * Built by the Maven build (gcc -shared -fPIC) into target/native as
 * libscriptel-proscript-jnibindings-linux-x64.so; found through -Dlibrary.proscript.directory.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PAD_PATH "standin:pad0"
#define PAD_VENDOR_ID 0x18fb
#define PAD_PRODUCT_ID 0x1501
#define PAD_MODEL "ST1501 LCD Pad (stand-in)"
#define PAD_MANUFACTURER "Garrafen"
#define PAD_DRIVER "REAL"

#define DISPLAY_ID 0x2              /* Capabilities.DISPLAY_TYPE_240X64_1X5_GRAYSCALE */
#define DISPLAY_WIDTH 240
#define DISPLAY_HEIGHT 64
#define COLOR_DEPTH 4
#define TEXT_WIDTH 6
#define TEXT_HEIGHT 8
#define REGION_COUNT 16
#define CAPTION_LENGTH 16
#define SCREEN_COUNT 16
#define BUILTIN_SCREENS 4           /* screens 0..3 are built in; 2 is the signing screen */
#define SIGNING_SCREEN 2
#define X_MAX 2399
#define Y_MAX 639

#define FIRMWARE_MAJOR 1
#define FIRMWARE_MINOR 4
#define FIRMWARE_RELEASE 2
#define LIBRARY_VERSION "1.0.0"

#define RUNMODE_COMMAND 0x00
#define RUNMODE_PEN 0x02
#define MAG_CARD_FACTORY 0x0001     /* PeripheralConfiguration.MAG_CARD_CONFIGURATION_OEM_EXTENDED */
#define MAG_CARD_OUTPUTS 0x000d     /* OEM extended, keyboard, keyboard preamble */
#define FIRMWARE_PAGE_SIZE 128

#define CARD_FORMAT_FINANCIAL 1
#define CARD_FORMAT_UNKNOWN 255
#define TRACK_STATUS_VALID 0
#define TRACK_STATUS_UNKNOWN_FORMAT 16

#define REPORT_INTERVAL_MS 5
#define IDLE_WAIT_MS 50
#define BUTTON_PAUSE_MS 300
#define PLUG_PAUSE_MS 1000
#define DEVICE_ADDED 0
#define DEVICE_REMOVED 1

static const jbyte PAD_UUID[16] = {
	0x5c, 0x1b, 0x0e, 0x2a, 0x7f, 0x3d, 0x4e, 0x6b,
	(jbyte) 0x9a, 0x21, 0x0d, 0x4c, (jbyte) 0x8e, 0x5f, 0x1a, 0x37
};

/* What read() takes from the pen file. */
enum pen_event { PEN_NONE, PEN_DOWN, PEN_UP, PEN_BUTTON, PEN_CARD, PEN_UNPLUG, PEN_PLUG };

/* The pad's state; one pad, shared by every Device object and thread, under the lock. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized = 0;
static int unplugged = 0;
static int runMode = RUNMODE_PEN;
static int magCardOutput = MAG_CARD_FACTORY;
static unsigned int customRegions = 0;   /* bit n: region n set by setDeviceRegion */
static unsigned int customScreens = 0;   /* bit n: screen n set by setScreen */
static int activeScreen = SIGNING_SCREEN;
static int firmwarePages = 0;

static JavaVM *javaVM = NULL;
static jclass managerClass = NULL;       /* DeviceManager, for the plug-in thread */
static FILE *penFile = NULL;
static int penFileDone = 0;
static int penLine = 0;
static int penIsDown = 0;
static int penX = 0;
static int penY = 0;

static void throwIOException(JNIEnv *env, const char *message)
{
	jclass cls = (*env)->FindClass(env, "java/io/IOException");

	if (cls != NULL)
		(*env)->ThrowNew(env, cls, message);
}

static void sleepMillis(int millis)
{
	struct timespec ts = { millis / 1000, (millis % 1000) * 1000000L };

	nanosleep(&ts, NULL);
}

static int padCount(void)
{
	const char *count = getenv("GARRAFEN_PAD_COUNT");

	if (unplugged || (count != NULL && strcmp(count, "0") == 0))
		return 0;
	return 1;
}

static jobject newObject(JNIEnv *env, const char *className, const char *signature, const jvalue *args)
{
	jclass cls = (*env)->FindClass(env, className);
	jmethodID init;

	if (cls == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, cls, "<init>", signature);
	if (init == NULL)
		return NULL;
	return (*env)->NewObjectA(env, cls, init, args);
}

static jlong getHandle(JNIEnv *env, jobject device)
{
	jclass cls = (*env)->GetObjectClass(env, device);
	jmethodID getPtr = (*env)->GetMethodID(env, cls, "getPtr", "()J");

	return (*env)->CallLongMethod(env, device, getPtr);
}

static void setHandle(JNIEnv *env, jobject device, jlong ptr)
{
	jclass cls = (*env)->GetObjectClass(env, device);
	jmethodID setPtr = (*env)->GetMethodID(env, cls, "setPtr", "(J)V");

	(*env)->CallVoidMethod(env, device, setPtr, ptr);
}

/* Throws the IOException and returns 0 unless the Device is open on the attached pad. */
static int checkOpen(JNIEnv *env, jobject device)
{
	if (getHandle(env, device) == 0) {
		throwIOException(env, "The device is not open.");
		return 0;
	}
	if (unplugged) {
		throwIOException(env, "The device has been disconnected.");
		return 0;
	}
	return 1;
}

static int callIntGetter(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID getter = (*env)->GetMethodID(env, cls, name, "()I");

	return getter == NULL ? 0 : (*env)->CallIntMethod(env, obj, getter);
}

static int intField(JNIEnv *env, jobject obj, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID field = (*env)->GetFieldID(env, cls, name, "I");

	return field == NULL ? 0 : (*env)->GetIntField(env, obj, field);
}

static int inDisplay(int x, int y, int width, int height)
{
	return x >= 0 && y >= 0 && width >= 0 && height >= 0
		&& x + width <= DISPLAY_WIDTH && y + height <= DISPLAY_HEIGHT;
}

/* ---------------------------------------------------------------- DeviceManager */

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_DeviceManager_init(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	initialized = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobjectArray JNICALL
Java_com_garrafen_proscript_DeviceManager_getAttachedDevices(JNIEnv *env, jclass cls)
{
	jclass deviceClass;
	jobjectArray devices;
	jvalue args[5];
	int count;

	if (!initialized) {
		throwIOException(env, "The ProScript library is not initialized.");
		return NULL;
	}
	deviceClass = (*env)->FindClass(env, "com/garrafen/proscript/Device");
	if (deviceClass == NULL)
		return NULL;
	pthread_mutex_lock(&lock);
	count = padCount();
	pthread_mutex_unlock(&lock);
	devices = (*env)->NewObjectArray(env, count, deviceClass, NULL);
	if (count == 1) {
		args[0].l = (*env)->NewStringUTF(env, PAD_PATH);
		args[1].i = PAD_PRODUCT_ID;
		args[2].i = PAD_VENDOR_ID;
		args[3].l = (*env)->NewStringUTF(env, PAD_MODEL);
		args[4].l = (*env)->NewStringUTF(env, PAD_MANUFACTURER);
		(*env)->SetObjectArrayElement(env, devices, 0, newObject(env, "com/garrafen/proscript/Device",
			"(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)V", args));
	}
	return devices;
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_DeviceManager_destroy(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	if (penFile != NULL)
		fclose(penFile);
	penFile = NULL;
	initialized = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL
Java_com_garrafen_proscript_DeviceManager_getLibraryVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, LIBRARY_VERSION);
}

/* The build date as "yyyy-MM-dd HH:mm:ss+0000", from the compiler's __DATE__ and __TIME__. */
JNIEXPORT jstring JNICALL
Java_com_garrafen_proscript_DeviceManager_getLibraryBuildDateString(JNIEnv *env, jclass cls)
{
	static const char months[] = "JanFebMarAprMayJunJulAugSepOctNovDec";
	const char *date = __DATE__;        /* "Mmm dd yyyy" */
	char buffer[48], name[4];
	int month;

	memcpy(name, date, 3);
	name[3] = '\0';
	month = (int) (strstr(months, name) - months) / 3 + 1;

	snprintf(buffer, sizeof buffer, "%.4s-%02d-%02d %s+0000", date + 7, month, atoi(date + 4), __TIME__);
	return (*env)->NewStringUTF(env, buffer);
}

/* ---------------------------------------------------------------- Device: connection */

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_open(JNIEnv *env, jobject device)
{
	jclass cls = (*env)->GetObjectClass(env, device);
	jmethodID getPath = (*env)->GetMethodID(env, cls, "getPath", "()Ljava/lang/String;");
	jstring path = (jstring) (*env)->CallObjectMethod(env, device, getPath);
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	int attached;

	pthread_mutex_lock(&lock);
	attached = padCount() == 1 && strcmp(chars, PAD_PATH) == 0;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, path, chars);

	if (!attached)
		throwIOException(env, "The device is not attached.");
	else if (getHandle(env, device) != 0)
		throwIOException(env, "The device is already open.");
	else
		setHandle(env, device, (jlong) (intptr_t) malloc(1));
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_close(JNIEnv *env, jobject device)
{
	jlong handle = getHandle(env, device);

	if (handle == 0) {
		throwIOException(env, "The device is not open.");
		return;
	}
	free((void *) (intptr_t) handle);
	setHandle(env, device, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_garrafen_proscript_Device_isOpen(JNIEnv *env, jobject device)
{
	return getHandle(env, device) != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL
Java_com_garrafen_proscript_Device_getDriverName(JNIEnv *env, jobject device)
{
	if (unplugged) {
		throwIOException(env, "The device has been disconnected.");
		return NULL;
	}
	return (*env)->NewStringUTF(env, PAD_DRIVER);
}

/* ---------------------------------------------------------------- Device: what the pad states */

JNIEXPORT jbyteArray JNICALL
Java_com_garrafen_proscript_Device_getUuid(JNIEnv *env, jobject device)
{
	jbyteArray uuid;

	if (!checkOpen(env, device))
		return NULL;
	uuid = (*env)->NewByteArray(env, 16);
	(*env)->SetByteArrayRegion(env, uuid, 0, 16, PAD_UUID);
	return uuid;
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_proscript_Device_getCapabilities(JNIEnv *env, jobject device)
{
	/* In the order of the Capabilities constructor. */
	const int values[30] = {
		0x5,                            /* supportedReports: HID, pen */
		0x1,                            /* coordinateModes: streaming */
		DISPLAY_ID, 1, 1, COLOR_DEPTH,  /* displayId, brightness and contrast levels, colorDepth */
		DISPLAY_WIDTH, DISPLAY_HEIGHT,
		X_MAX + 1, Y_MAX + 1,           /* digitizer width and height */
		0, X_MAX, 0, Y_MAX,             /* coordinate range */
		0, X_MAX, 0, Y_MAX,             /* calibration range */
		0, 0,                           /* reserved4, reserved5 */
		0x1,                            /* cardReader: HID magnetic card reader */
		0, 0,                           /* reserved6, reserved7 */
		1,                              /* supportsScreensResources */
		0, 0, 0, 0, 0, 0                /* reserved9..reserved14 */
	};
	jvalue args[30];
	int i;

	if (!checkOpen(env, device))
		return NULL;
	for (i = 0; i < 30; i++)
		args[i].i = values[i];
	args[23].i = 0;
	args[23].z = JNI_TRUE;
	return newObject(env, "com/garrafen/proscript/Capabilities",
		"(IIIIIIIIIIIIIIIIIIIIIIIZIIIIII)V", args);
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_proscript_Device_getCoordinateRange(JNIEnv *env, jobject device)
{
	jvalue args[4];

	if (!checkOpen(env, device))
		return NULL;
	args[0].i = 0;
	args[1].i = X_MAX;
	args[2].i = 0;
	args[3].i = Y_MAX;
	return newObject(env, "com/garrafen/proscript/CoordinateRange", "(IIII)V", args);
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_proscript_Device_getVersionInfo(JNIEnv *env, jobject device)
{
	jvalue args[3];

	if (!checkOpen(env, device))
		return NULL;
	args[0].i = FIRMWARE_MAJOR;
	args[1].i = FIRMWARE_MINOR;
	args[2].i = FIRMWARE_RELEASE;
	return newObject(env, "com/garrafen/proscript/Version", "(III)V", args);
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_proscript_Device_getDisplayInfo(JNIEnv *env, jobject device)
{
	const int values[7] = { DISPLAY_WIDTH, DISPLAY_HEIGHT, COLOR_DEPTH, TEXT_WIDTH, TEXT_HEIGHT,
		REGION_COUNT, CAPTION_LENGTH };
	jvalue args[7];
	int i;

	if (!checkOpen(env, device))
		return NULL;
	for (i = 0; i < 7; i++)
		args[i].i = values[i];
	return newObject(env, "com/garrafen/proscript/Display", "(IIIIIII)V", args);
}

JNIEXPORT jobject JNICALL
Java_com_garrafen_proscript_Device_getPeripheralConfiguration(JNIEnv *env, jobject device)
{
	jvalue args[3];

	if (!checkOpen(env, device))
		return NULL;
	pthread_mutex_lock(&lock);
	args[0].i = magCardOutput;
	pthread_mutex_unlock(&lock);
	args[1].z = JNI_FALSE;
	args[2].z = JNI_FALSE;
	return newObject(env, "com/garrafen/proscript/PeripheralConfiguration", "(IZZ)V", args);
}

/* The pad never powers down, so the settings in use and the saved defaults are the same. */
JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setPeripheralConfiguration(JNIEnv *env, jobject device, jobject config)
{
	jclass cls;
	int output;

	if (!checkOpen(env, device))
		return;
	cls = (*env)->GetObjectClass(env, config);
	output = intField(env, config, "magCardOutput");
	if ((*env)->GetBooleanField(env, config, (*env)->GetFieldID(env, cls, "loadFactorySettings", "Z")))
		output = MAG_CARD_FACTORY;
	if ((output & ~MAG_CARD_OUTPUTS) != 0) {
		throwIOException(env, "Unsupported magnetic card output.");
		return;
	}
	pthread_mutex_lock(&lock);
	magCardOutput = output;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setRunMode(JNIEnv *env, jobject device, jint mode)
{
	static const int modes[] = { 0x00, 0x01, 0x02, 0x04, 0x08, 0x0a, 0x10, 0x12, 0x14 };
	size_t i;

	if (!checkOpen(env, device))
		return;
	for (i = 0; i < sizeof modes / sizeof modes[0]; i++) {
		if (modes[i] == mode) {
			pthread_mutex_lock(&lock);
			runMode = mode;
			pthread_mutex_unlock(&lock);
			return;
		}
	}
	throwIOException(env, "Unknown run mode.");
}

/* ---------------------------------------------------------------- Device: screen */

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_clearScreen(JNIEnv *env, jobject device)
{
	checkOpen(env, device);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_restoreDefaultRegions(JNIEnv *env, jobject device)
{
	if (!checkOpen(env, device))
		return;
	pthread_mutex_lock(&lock);
	customRegions = 0;
	customScreens = 0;
	if (activeScreen >= BUILTIN_SCREENS)
		activeScreen = SIGNING_SCREEN;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setDeviceRegion(JNIEnv *env, jobject device, jobject region)
{
	int number, x1, x2, y1, y2;

	if (!checkOpen(env, device))
		return;
	number = callIntGetter(env, region, "getNumber");
	x1 = callIntGetter(env, region, "getX1");
	x2 = callIntGetter(env, region, "getX2");
	y1 = callIntGetter(env, region, "getY1");
	y2 = callIntGetter(env, region, "getY2");
	if (number < 1 || number > REGION_COUNT) {
		throwIOException(env, "Region number out of range.");
		return;
	}
	if (x1 > x2 || y1 > y2 || !inDisplay(x1, y1, x2 - x1 + 1, y2 - y1 + 1)) {
		throwIOException(env, "Region does not fit the display.");
		return;
	}
	pthread_mutex_lock(&lock);
	customRegions |= 1u << number;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setScreen(JNIEnv *env, jobject device, jobject screen)
{
	jclass cls;
	jintArray regions;
	jint *indexes;
	jsize count, i;
	int number, undefined = 0;

	if (!checkOpen(env, device))
		return;
	number = callIntGetter(env, screen, "getNumber");
	if (number < BUILTIN_SCREENS || number >= SCREEN_COUNT) {
		throwIOException(env, "Screen number out of range.");
		return;
	}
	cls = (*env)->GetObjectClass(env, screen);
	regions = (jintArray) (*env)->CallObjectMethod(env, screen,
		(*env)->GetMethodID(env, cls, "getRegionIndexes", "()[I"));
	count = regions == NULL ? 0 : (*env)->GetArrayLength(env, regions);
	indexes = count == 0 ? NULL : (*env)->GetIntArrayElements(env, regions, NULL);
	pthread_mutex_lock(&lock);
	for (i = 0; i < count; i++) {
		if (indexes[i] < 1 || indexes[i] > REGION_COUNT || !(customRegions & (1u << indexes[i])))
			undefined = 1;
	}
	if (!undefined)
		customScreens |= 1u << number;
	pthread_mutex_unlock(&lock);
	if (indexes != NULL)
		(*env)->ReleaseIntArrayElements(env, regions, indexes, JNI_ABORT);
	if (undefined)
		throwIOException(env, "The screen names a region that is not set.");
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setActiveScreen(JNIEnv *env, jobject device, jint index)
{
	int known;

	if (!checkOpen(env, device))
		return;
	pthread_mutex_lock(&lock);
	known = index >= 0 && index < SCREEN_COUNT && (index < BUILTIN_SCREENS || (customScreens & (1u << index)));
	if (known)
		activeScreen = index;
	pthread_mutex_unlock(&lock);
	if (!known)
		throwIOException(env, "No such screen.");
}

/* Text is drawn in cells of TEXT_WIDTH x TEXT_HEIGHT pixels, one line per '\n'. */
static void textSize(JNIEnv *env, jstring text, int *width, int *height)
{
	const jchar *chars;
	jsize length, i;
	int column = 0;

	*width = 0;
	*height = 0;
	if (text == NULL)
		return;
	length = (*env)->GetStringLength(env, text);
	chars = (*env)->GetStringChars(env, text, NULL);
	*height = TEXT_HEIGHT;
	for (i = 0; i < length; i++) {
		if (chars[i] == '\n') {
			*height += TEXT_HEIGHT;
			column = 0;
		} else if (++column * TEXT_WIDTH > *width) {
			*width = column * TEXT_WIDTH;
		}
	}
	(*env)->ReleaseStringChars(env, text, chars);
}

JNIEXPORT jint JNICALL
Java_com_garrafen_proscript_Device_getTextWidth(JNIEnv *env, jobject device, jstring text)
{
	int width, height;

	textSize(env, text, &width, &height);
	return width;
}

JNIEXPORT jint JNICALL
Java_com_garrafen_proscript_Device_getTextHeight(JNIEnv *env, jobject device, jstring text)
{
	int width, height;

	textSize(env, text, &width, &height);
	return height;
}

/* drawText declares no IOException: text that is off the display, or a closed pad, draws nothing. */
JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_drawText(JNIEnv *env, jobject device, jstring text,
	jint x, jint y, jint alignment, jboolean drawBackground)
{
	int width, height, left;

	if (getHandle(env, device) == 0 || unplugged || alignment < 0 || alignment > 2)
		return;
	textSize(env, text, &width, &height);
	left = alignment == 0 ? x : alignment == 1 ? x - width : x - width / 2;
	if (!inDisplay(left, y, width, height))
		fprintf(stderr, "pad stand-in: text off the display at %d,%d\n", (int) x, (int) y);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_writeDisplayChunk(JNIEnv *env, jobject device, jobject chunk)
{
	jclass cls;
	jbyteArray data;
	int x, y, width, height, bits;
	long needed;

	if (!checkOpen(env, device))
		return;
	cls = (*env)->GetObjectClass(env, chunk);
	x = intField(env, chunk, "x");
	y = intField(env, chunk, "y");
	width = intField(env, chunk, "width");
	height = intField(env, chunk, "height");
	bits = (*env)->GetByteField(env, chunk, (*env)->GetFieldID(env, cls, "bitsPerPixel", "B"));
	data = (jbyteArray) (*env)->GetObjectField(env, chunk, (*env)->GetFieldID(env, cls, "data", "[B"));
	if (bits != 1 && bits != 4 && bits != 24) {
		throwIOException(env, "Unsupported bits per pixel.");
		return;
	}
	if (!inDisplay(x, y, width, height)) {
		throwIOException(env, "Display chunk out of the display.");
		return;
	}
	needed = ((long) width * height * bits + 7) / 8;
	if (data == NULL || (*env)->GetArrayLength(env, data) < needed)
		throwIOException(env, "Display chunk data too short.");
}

/* ---------------------------------------------------------------- Device: firmware */

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setFirmwarePage(JNIEnv *env, jobject device, jobject page)
{
	jclass cls;
	jbyteArray data;
	jbyte bytes[FIRMWARE_PAGE_SIZE];
	int address, i;
	jbyte checksum;
	unsigned char sum = 0;

	if (!checkOpen(env, device))
		return;
	cls = (*env)->GetObjectClass(env, page);
	address = callIntGetter(env, page, "getAddress");
	data = (jbyteArray) (*env)->CallObjectMethod(env, page,
		(*env)->GetMethodID(env, cls, "getData", "()[B"));
	checksum = (*env)->CallByteMethod(env, page, (*env)->GetMethodID(env, cls, "getChecksum", "()B"));
	if (data == NULL || (*env)->GetArrayLength(env, data) != FIRMWARE_PAGE_SIZE
			|| address % FIRMWARE_PAGE_SIZE != 0) {
		throwIOException(env, "Firmware page of the wrong size or alignment.");
		return;
	}
	(*env)->GetByteArrayRegion(env, data, 0, FIRMWARE_PAGE_SIZE, bytes);
	/* The checksum of FirmwarePage: minus the address bytes and data bytes, modulo 256. */
	for (i = 0; i < 4; i++)
		sum -= (unsigned char) (address >> (8 * i));
	for (i = 0; i < FIRMWARE_PAGE_SIZE; i++)
		sum -= (unsigned char) bytes[i];
	if ((unsigned char) checksum != sum) {
		throwIOException(env, "Firmware page checksum mismatch.");
		return;
	}
	pthread_mutex_lock(&lock);
	firmwarePages++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_setFirmwareComplete(JNIEnv *env, jobject device)
{
	int pages;

	if (!checkOpen(env, device))
		return;
	pthread_mutex_lock(&lock);
	pages = firmwarePages;
	firmwarePages = 0;
	pthread_mutex_unlock(&lock);
	if (pages == 0)
		throwIOException(env, "No firmware pages were written.");
}

/* ---------------------------------------------------------------- Device: input */

/*
 * Takes the next event from the pen file; called under the lock. Fills x, y (pen and
 * button) or the card's tracks (card), each at most 255 characters.
 */
static enum pen_event nextPenEvent(int *x, int *y, char tracks[3][256])
{
	char line[1024];
	const char *name;

	if (penFileDone)
		return PEN_NONE;
	if (penFile == NULL) {
		name = getenv("GARRAFEN_PAD_INPUT");
		if (name != NULL && name[0] != '\0' && (penFile = fopen(name, "r")) == NULL)
			fprintf(stderr, "pad stand-in: cannot read the pen file %s\n", name);
		if (penFile == NULL) {
			penFileDone = 1;
			return PEN_NONE;
		}
	}
	while (fgets(line, sizeof line, penFile) != NULL) {
		char rest, *text = line, *bar;
		int i;

		penLine++;
		line[strcspn(line, "\r\n")] = '\0';
		while (*text == ' ' || *text == '\t')
			text++;
		if (*text == '\0') {
			if (!penIsDown)
				continue;
			penIsDown = 0;
			*x = penX;
			*y = penY;
			return PEN_UP;
		}
		if (sscanf(text, "%d %d %c", x, y, &rest) == 2) {
			penIsDown = 1;
			penX = *x;
			penY = *y;
			return PEN_DOWN;
		}
		if (sscanf(text, "button %d %c", x, &rest) == 1) {
			*y = 0;
			return PEN_BUTTON;
		}
		if (strncmp(text, "card ", 5) == 0) {
			text += 5;
			for (i = 0; i < 3; i++) {
				tracks[i][0] = '\0';
				if (text == NULL)
					continue;
				bar = strchr(text, '|');
				snprintf(tracks[i], 256, "%.*s", bar == NULL ? (int) strlen(text) : (int) (bar - text), text);
				text = bar == NULL ? NULL : bar + 1;
			}
			return PEN_CARD;
		}
		if (strcmp(text, "unplug") == 0)
			return PEN_UNPLUG;
		if (strcmp(text, "plug") == 0)
			return PEN_PLUG;
		fprintf(stderr, "pad stand-in: pen file line %d not understood: %s\n", penLine, text);
	}
	fclose(penFile);
	penFile = NULL;
	penFileDone = 1;
	if (penIsDown) {
		penIsDown = 0;
		*x = penX;
		*y = penY;
		return PEN_UP;
	}
	return PEN_NONE;
}

static void pushCoordinate(JNIEnv *env, jobject device, jboolean penDown, int x, int y)
{
	jvalue args[4];
	jobject coordinate;

	args[0].z = penDown;
	args[1].z = JNI_TRUE;   /* the data source flag: coordinates from the pen */
	args[2].i = x;
	args[3].i = y;
	coordinate = newObject(env, "com/garrafen/proscript/input/Coordinate", "(ZZII)V", args);
	if (coordinate != NULL)
		(*env)->CallVoidMethod(env, device, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, device),
			"pushCoordinateEvent", "(Lcom/garrafen/proscript/input/Coordinate;)V"), coordinate);
}

static void pushButton(JNIEnv *env, jobject device, int region)
{
	jvalue args[3];
	jobject press;

	args[0].i = region;
	args[1].i = 0;
	args[2].i = 0;
	press = newObject(env, "com/garrafen/proscript/input/ButtonPress", "(III)V", args);
	if (press != NULL)
		(*env)->CallVoidMethod(env, device, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, device),
			"pushButtonEvent", "(Lcom/garrafen/proscript/input/ButtonEvent;)V"), press);
}

/* A track one of format code B ("%B..." or "B...") is a financial card; a blank track is not valid. */
static void pushCardSwipe(JNIEnv *env, jobject device, char tracks[3][256])
{
	jvalue args[7];
	jobject swipe;
	const char *one = tracks[0][0] == '%' ? tracks[0] + 1 : tracks[0];
	int i;

	args[0].i = one[0] == 'B' ? CARD_FORMAT_FINANCIAL : CARD_FORMAT_UNKNOWN;
	for (i = 0; i < 3; i++) {
		args[1 + i].i = tracks[i][0] != '\0' ? TRACK_STATUS_VALID : TRACK_STATUS_UNKNOWN_FORMAT;
		args[4 + i].l = (*env)->NewStringUTF(env, tracks[i]);
	}
	swipe = newObject(env, "com/garrafen/proscript/input/MagneticCardSwipe",
		"(IIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", args);
	if (swipe != NULL)
		(*env)->CallVoidMethod(env, device, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, device),
			"pushMagneticCardSwipeEvent", "(Lcom/garrafen/proscript/input/MagneticCardSwipe;)V"), swipe);
}

static void pushNotification(JNIEnv *env, jclass manager, int action)
{
	jmethodID push;

	if (manager == NULL)
		return;
	push = (*env)->GetStaticMethodID(env, manager, "pushDeviceNotification", "(ILjava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, manager, push, action, (*env)->NewStringUTF(env, PAD_PATH));
}

/* The plug line: a second after the unplug the pad is attached again and the program told so. */
static void *plugBackIn(void *unused)
{
	JNIEnv *env;

	sleepMillis(PLUG_PAUSE_MS);
	pthread_mutex_lock(&lock);
	unplugged = 0;
	pthread_mutex_unlock(&lock);
	if ((*javaVM)->AttachCurrentThread(javaVM, (void **) &env, NULL) != JNI_OK)
		return NULL;
	pushNotification(env, managerClass, DEVICE_ADDED);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*javaVM)->DetachCurrentThread(javaVM);
	return NULL;
}

JNIEXPORT void JNICALL
Java_com_garrafen_proscript_Device_read(JNIEnv *env, jobject device)
{
	enum pen_event event = PEN_NONE, next = PEN_NONE;
	char tracks[3][256];
	int x = 0, y = 0;
	pthread_t plugger;

	if (!checkOpen(env, device))
		return;
	pthread_mutex_lock(&lock);
	if (runMode != RUNMODE_COMMAND)
		event = nextPenEvent(&x, &y, tracks);
	if (event == PEN_UNPLUG) {
		unplugged = 1;
		do
			next = nextPenEvent(&x, &y, tracks);
		while (next != PEN_PLUG && next != PEN_NONE);
	}
	pthread_mutex_unlock(&lock);

	switch (event) {
	case PEN_DOWN:
	case PEN_UP:
		sleepMillis(REPORT_INTERVAL_MS);
		pushCoordinate(env, device, event == PEN_DOWN ? JNI_TRUE : JNI_FALSE, x, y);
		break;
	case PEN_BUTTON:
		sleepMillis(BUTTON_PAUSE_MS);
		pushButton(env, device, x);
		break;
	case PEN_CARD:
		pushCardSwipe(env, device, tracks);
		break;
	case PEN_UNPLUG:
		if (managerClass == NULL)
			managerClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/garrafen/proscript/DeviceManager"));
		if (next == PEN_PLUG && (*env)->GetJavaVM(env, &javaVM) == JNI_OK
				&& pthread_create(&plugger, NULL, plugBackIn, NULL) == 0)
			pthread_detach(plugger);
		pushNotification(env, managerClass, DEVICE_REMOVED);
		if (!(*env)->ExceptionCheck(env))
			throwIOException(env, "The device was disconnected.");
		break;
	default:
		sleepMillis(IDLE_WAIT_MS);
		break;
	}
}
