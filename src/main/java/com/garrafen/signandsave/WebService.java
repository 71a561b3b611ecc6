package com.garrafen.signandsave;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrafen.signandsave.portalaccess.MacAddressInfo;
import com.garrafen.signandsave.portalaccess.MacAddresses;
import com.garrafen.signandsave.portalaccess.OrgItem;
import com.garrafen.signandsave.portalaccess.ServiceError;
import com.garrafen.signandsave.portalaccess.ServiceErrorException;
import com.garrafen.signandsave.portalaccess.Session;
import com.garrafen.signandsave.portalaccess.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class representing ScripTouch web service communication.
 *
 */
public final class WebService
{
    private static final Logger LOGGER = Logger.getLogger(WebService.class.getName());

    /**
     * The base address comes from the portal.url system property, with a default. Every endpoint
     * below is fixed from it when the class loads.
     */
    private static final String PORTAL_URL       = System.getProperty("portal.url", "https://services.portal.example");
    private static final String AUTH_URL         = PORTAL_URL + "/auth";
    private static final String USERS_URL        = PORTAL_URL + "/users/";
    private static final String LICENSE_URL      = PORTAL_URL + "/licenses/";
    private static final String ORG_URL          = PORTAL_URL + "/organizations/";
    private static final String RESET_URL         = PORTAL_URL + "/passwordreset/";
    private static final String DEVICE_URL       = PORTAL_URL + "/devices";

    /**
     * Built once from system properties when the class loads.
     */
    private static final String USER_AGENT = "ScripTouchSignAndSave/ (" + System.getProperty("os.name") + "; "
            + System.getProperty("os.version") + "; " + System.getProperty("os.arch") + "; "
            + System.getProperty("java.vendor") + "; " + System.getProperty("java.version") + ")";

    /**
     * Hidden constructor.
     */
    private WebService()
    {
    }

    /**
     * Authenticate a user.
     * @param userName user name of the user to authenticate
     * @param password password of the user to authenticate
     * @return session object
     * @throws IOException if I/O error occurs
     */
    static Session authenticateUser(final String userName, final char password[]) throws IOException
    {

        // Sends the credentials as HTTP Basic authorization. A non-200 answer throws
        // ServiceErrorException inside get() before any JSON is parsed.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(get(AUTH_URL, userName, password), StandardCharsets.UTF_8)))
        {
            return getGson().fromJson(reader, Session.class);
        }

    }

    /**
     * Create the encoded authorization string that can be used as the Authorization value in a HTTP header.
     * @param userName user name to encode
     * @param password password to encode
     * @return encoded authorization string
     */
    private static String encodeAuthorization(String userName, String password)
    {
        return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Request a ScripTouch trial.
     * @param session active session object
     * @param numTrialDays number of trial days to request
     * @return true if request succeeded, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean requestTouchSignTrial(Session session, int numTrialDays) throws IOException
    {
        Boolean isSuccessful = false;

        // The number of trial days is the last path segment, for example /licenses/tstrial/30.
        URL url = new URL(LICENSE_URL + "tstrial/" + numTrialDays);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // The session id header is what ties this request to the signed-in user.
        connection.setRequestProperty("x-garrafen-session-id", session.getId());
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "text/plain");

        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        // Only the first MAC address that the set's iterator yields is sent. An empty set makes
        // next() throw NoSuchElementException.
        MacAddresses macAddresses = new MacAddresses();
        Set<MacAddressInfo> setOfMac = macAddresses.getSetOfMacInfo();
        String data = setOfMac.iterator().next().GetMacAddress();

        // The writer must close before getResponseCode(), which completes the request and waits
        // for the answer.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)))
        {
            writer.write(data);
        }

        // Only HTTP 200 counts as success. Every other status throws, so this method returns true
        // or throws.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            isSuccessful = true;
        }
        else
        {
            // The error body is parsed as a ServiceError and raised as a ServiceErrorException.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError serviceError = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(serviceError);
            }
        }

        return isSuccessful;
    }

    /**
     * Request to have a password reset.
     * @param userName user name requested password reset
     * @return true if request succeeded, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean resetPassword(String userName) throws IOException
    {
        // POST with no body. The user name is the last path segment.
        URL url = new URL(RESET_URL + "request/" + userName);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);

        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            return true;
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError serviceError = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(serviceError);
            }
        }
    }

    /**
     * Request that a user be created.
     * @param userName user name of the new user
     * @param firstName first name of the new user
     * @param lastName last name of the new user
     * @param emailAddress email address of the new user
     * @param phoneNumber phone number of the new user
     * @param isAdmin true if user will have "admin" authorization, false if regular (i.e. not admin) user
     * @param isVerified true if the user should be marked as already verified
     * @param password password of the new user
     * @return true if a user was created, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean createUser(final String userName, final String firstName, final String lastName,
            final String emailAddress, final String phoneNumber, boolean isAdmin, boolean isVerified, char[] password)
            throws IOException
    {
        Boolean isSuccessful = false;

        User user = new User(-1, userName, firstName, lastName, emailAddress, phoneNumber,
                isAdmin, isVerified, password);

        URL url = new URL(USERS_URL);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/json");

        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)))
        {
            // Because getGson() turns on serializeNulls, null fields of the user are sent as JSON
            // null rather than left out.
            getGson().toJson(user, writer);
        }

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            isSuccessful = true;
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }

        return isSuccessful;
    }

    /**
     * Check the verification status of a specified user.
     * @param userName user name to check
     * @return true if user has been verified, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean checkVerification(String userName) throws IOException
    {
        URL url = new URL(USERS_URL + "verified/" + userName);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/json");

        // A plain GET. Unlike the POST calls, a non-200 status reads as not verified instead of
        // throwing.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            try (InputStream inputStream = connection.getInputStream())
            {
                // Only the first byte is checked. '1' means verified; anything else, including an
                // empty body (-1), means not.
                return (inputStream.read() == '1');
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Request that verification be resent to a user that has been created, but not yet verified.
     * @param userName user name of user to resend verification to
     * @return true if verification successfully resent, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean resendVerification(String userName) throws IOException
    {
        Boolean isSuccessful = false;

        URL url = new URL(USERS_URL + "resendverification/" + userName);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/json");

        // POST with an empty body; the user name in the path is the whole request.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            isSuccessful = true;
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }

        return isSuccessful;
    }

    /**
     * Test connection to ScripTouch web service.
     * @return true if connection succeeds, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean testConnection() throws IOException
    {
        URL url = new URL(DEVICE_URL + "/products");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/json");

        // Any non-200 status gives false, while a failure to connect throws IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Create a new organization.
     * @param session active session object
     * @param organizationName name of organization to create
     * @return true if request to create organization successful, false otherwise
     * @throws IOException if an I/O error occurs
     */
    static boolean createOrg(Session session, String organizationName) throws IOException
    {
        Boolean isSuccessful = false;

        OrgItem org = new OrgItem(-1, organizationName);

        URL url = new URL(ORG_URL);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestProperty("x-garrafen-session-id", session.getId());
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/json");

        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)))
        {
            getGson().toJson(org, writer);
        }

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            isSuccessful = true;
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError error = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(error);
            }
        }

        return isSuccessful;
    }

    /**
     * Get the user's license file.
     * @param session active session object
     * @return license file
     * @throws IOException if an I/O error occurs
     */
    static File getLicenseFile(Session session) throws IOException
    {
        URL url = new URL(LICENSE_URL + "licensefile");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // The returned stream is closed by this try block after the body has been copied to the
        // file.
        try (InputStream is = get(url.toString(), session.getId()))
        {
            File licenseFile;

            String header = connection.getHeaderField("Content-Disposition");
            // Used as the file name prefix when the header is absent or has no '='.
            String baseFileName = "license-file-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());

            if (header != null)
            {
                int lastIndex = header.lastIndexOf('=');
                if (lastIndex >= 0)
                {
                    // get the file name from header: everything after the 'equals' sign, but not including
                    // the ".lic" extension so that createTempFile works properly.
                    baseFileName = header.substring(lastIndex + 1, header.length() - 4);
                }
            }

            // createTempFile adds a unique number between the prefix and ".lic", and throws
            // IllegalArgumentException for a prefix under three characters. For example,
            // "filename=license.lic" gives the prefix "license".
            licenseFile = File.createTempFile(baseFileName, ".lic");

            try (OutputStream outputStream = new FileOutputStream(licenseFile))
            {
                // Copies the whole response body into the new file.
                is.transferTo(outputStream);
            }

            return licenseFile;
        }
    }

    /**
     * Get the data returned from the web service from the specified URL using the specified session ID.
     * @param url URL to get data from
     * @param sessionId session ID to use while getting data
     * @return input stream to read data from
     * @throws IOException if an I/O error occurs
     */
    private static InputStream get(String url, String sessionId) throws IOException
    {
        // The caller owns the returned stream and must close it.
        URL serviceUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) serviceUrl.openConnection();

        connection.setRequestProperty("x-garrafen-session-id", sessionId);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            return connection.getInputStream();
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError serviceError = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(serviceError);
            }
        }
    }
    
    /**
     * Get the data returned from the web service from the specified URL using the specified user credentials.
     * @param url URL to get data from
     * @param user user name used for authorization
     * @param password user password used for authorization
     * @return input stream to read data from
     * @throws IOException if an I/O error occurs
     */
    private static InputStream get(String url, String user, char password[]) throws IOException
    {
        URL serviceUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) serviceUrl.openConnection();

        // For example, user "user" with password "pass" becomes "user:pass", which Base64-encodes
        // to dXNlcjpwYXNz.
        StringBuilder sb = new StringBuilder();
        for (char ch : password)
        {
            sb.append(ch);
        }
        
        String userPassword = user + ":" + sb;
        String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
        
        connection.setRequestProperty("Authorization", "Basic " + encoding);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", USER_AGENT);

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            return connection.getInputStream();
        }
        else
        {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream())))
            {
                ServiceError serviceError = getGson().fromJson(reader, ServiceError.class);
                throw new ServiceErrorException(serviceError);
            }
        }
    }

    /**
     * Get a Gson object using the proper Date serializer.
     * @return configured Gson object
     */
    public static Gson getGson()
    {
        // A new instance on each call. Dates go through DateSerializer, output is pretty-printed,
        // and null fields are written as JSON null.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.setPrettyPrinting();
        gsonBuilder.serializeNulls();
        return gsonBuilder.create();
    }
}
