package com.beltatro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.beltatro.android.BeltatroPersistentStore.SupportedKey;
import com.beltatro.android.client.HttpRequest.HttpMethod;
import com.beltatro.android.client.exception.BeltatroHttpException;
import com.beltatro.android.client.exception.BeltatroTokenException;
import com.beltatro.android.client.models.Action;
import com.beltatro.android.client.models.Application;
import com.beltatro.android.client.models.Country;
import com.beltatro.android.client.models.Operator;
import com.beltatro.android.client.models.Requests.Msisdn;
import com.beltatro.android.client.models.Status;
import com.beltatro.android.client.models.User;
import com.beltatro.android.client.models.UserUpdate;
import com.beltatro.android.client.models.Version;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client for the v1 REST endpoints. Keys in domainMap resolve to full URLs, and apiCall takes a
 * key rather than a URL.
 */
public class BeltatroAPI extends BeltatroBase {
    protected static final String API_VERSION = "v1";
    private final SharedPreferences store;

    public BeltatroAPI(Context context, String clientID, String clientSecret) {
        super(clientID, clientSecret, context);
        String baseURL = "https://api.beltatro.com/" + API_VERSION;
        domainMap.put("myprofile", baseURL + "/profile/me");
        domainMap.put("profile", baseURL + "/profile");
        domainMap.put("myapps", baseURL + "/profile/me/applications");
        domainMap.put("actions", baseURL + "/profile/me/notifications");
        domainMap.put("operators", baseURL + "/netops");
        domainMap.put("addProfileImage", baseURL + "/profile/me/image");
        domainMap.put("msisdn", baseURL + "/msisdn");
        domainMap.put("version", baseURL + "/version");
        domainMap.put("status", baseURL + "/status");
        domainMap.put("applications", baseURL + "/applications");
        domainMap.put("countries", baseURL + "/countries");
        // Persistent data goes into a private preferences file named after the client ID, so each
        // client ID keeps its own values.
        store = context.getSharedPreferences(clientID, Context.MODE_PRIVATE);
    }

    /**
     * The response body is ignored; only whether the POST succeeds matters.
     */
    public boolean phoneNumberExist(Msisdn msisdn) throws BeltatroTokenException, IOException, BeltatroHttpException {
        boolean exists;
        try {
            apiCall("msisdn", HttpMethod.POST, msisdn, Object.class);
            exists = true;
        } catch (BeltatroHttpException e) {
            // A 404 means the number is unknown; any other error is passed on
            if (e.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                exists = false;
            } else {
                throw e;
            }
        }
        return exists;
    }

    public User getCurrentProfile() throws IOException, BeltatroTokenException, BeltatroHttpException {
        return apiCall("myprofile", HttpMethod.GET, null, User.class);
    }

    /**
     * The extension is compared case-insensitively, and jpg and jpeg both give image/jpeg. Any
     * other extension, including none, throws ParseException with offset 0.
     */
    public static String getMimeType(String url) throws Exception {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (extension.equals("gif")) {
            type = "image/gif";
        } else if (extension.equals("jpeg")) {
            type = "image/jpeg";
        } else if (extension.equals("pjpeg")) {
            type = "image/pjpeg";
        } else if (extension.equals("jpg")) {
            type = "image/jpeg";
        } else if (extension.equals("png")) {
            type = "image/png";
        } else {
            throw new ParseException("Mimetype not found for " + extension, 0);
        }
        return type;
    }

    public Application[] getFeaturedApplications() throws BeltatroTokenException, IOException, BeltatroHttpException {
        // The featured=true filter is form-encoded and passed as the request body string.
        return formApiCall("applications", HttpMethod.GET, new String(applicationsCollectionRequest()), Application[].class);
    }

    private byte[] applicationsCollectionRequest() {
        Map<String, String> newParams = new HashMap();
        newParams.put("featured", "true");
        return generateFormEncodedRequestBody(newParams);
    }

    public String changeProfileImage(String fileName, InputStream file) throws IOException, ParseException {
        String urlString = getUrl("addProfileImage", null);
        return multipartRequest(urlString, file, "image", fileName);
    }

    /**
     * Builds a single-part multipart/form-data POST by hand. Any failure, including an unsupported
     * file type, is logged and returns the string "error" instead of throwing, so callers must
     * check the returned value.
     */
    private String multipartRequest(String urlTo, InputStream fileInputStream, String filefield, String filename) throws ParseException, IOException {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary embeds the current time, e.g. "*****" + millis + "*****", so it differs
        // between uploads; the closing delimiter adds "--" on both sides.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        int bytesRead;
        byte[] buffer;
        // Each chunk copied from the input is capped at 1 MiB (1048576 bytes).
        int maxBufferSize = 1048576;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlTo).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Authorization", " Bearer " + getBeltatroToken().getAccessToken());
            connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + filefield + "\"; filename=\"" + filename + "\"" + lineEnd);
            // getMimeType throws for unsupported names, which aborts the upload before any file
            // bytes are written.
            outputStream.writeBytes("Content-Type: " + getMimeType(filename) + lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
            outputStream.writeBytes(lineEnd);
            buffer = new byte[maxBufferSize];
            bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
            // Copying stops as soon as a read returns 0 or -1.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, maxBufferSize);
            }
            // The part body must end with CRLF before the closing "--boundary--" line.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.toString();
            // Asking for the response stream sends the request and waits for the server.
            InputStream is = connection.getInputStream();
            String responseString = convertStreamToString(is);
            fileInputStream.close();
            is.close();
            outputStream.flush();
            outputStream.close();
            return responseString;
        } catch (Exception e) {
            Log.e("MultipartRequest", "Multipart Form Upload Error");
            e.printStackTrace();
            return "error";
        } finally {
            // Runs on both success and error paths.
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Lines are joined without separators. A read error is logged and whatever was read so far is
     * returned; the stream is closed either way.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public User getProfile(String userId) throws IOException, BeltatroTokenException, BeltatroHttpException {
        if (userId == null) {
            throw new IllegalArgumentException("User id can not be null");
        }
        // Each user gets its own domainMap entry "profile-<id>" pointing at profile/<id>, and that
        // key is what apiCall receives.
        return apiCall(addToDomainMap("profile-" + userId, domainMap.get("profile") + "/" + userId), HttpMethod.GET, null, User.class);
    }

    public Status getStatus() throws BeltatroTokenException, IOException, BeltatroHttpException {
        return apiCall("status", HttpMethod.GET, null, Status.class);
    }

    public Version[] getVersions() throws BeltatroTokenException, IOException, BeltatroHttpException {
        return apiCall("version", HttpMethod.GET, null, Version[].class);
    }

    /**
     * Returns the first entry whose platform is "android", or null if there is none.
     */
    public Version getAndroidVersion() throws BeltatroTokenException, IOException, BeltatroHttpException {
        Version android = null;
        Version[] versions = getVersions();
        for (int i = 0; i < versions.length; i++) {
            if ("android".equals(versions[i].getPlatform())) {
                android = versions[i];
                break;
            }
        }
        return android;
    }

    public Operator[] getOperators() throws BeltatroTokenException, IOException, BeltatroHttpException {
        return apiCall("operators", HttpMethod.GET, null, Operator[].class);
    }

    /**
     * Only operator, email and name are sent, plus the password change; other User fields are not
     * updated.
     */
    public User updateProfile(User user, String oldPassword, String password) throws BeltatroTokenException, IOException, BeltatroHttpException {
        if (user == null || user.getId() == null) {
            throw new IllegalArgumentException("User or user id can not be null");
        }
        String url = addToDomainMap("profile-" + user.getId(), domainMap.get("profile") + "/" + user.getId());
        UserUpdate userUpdate = new UserUpdate(user.getOperator(), user.getEmail(), user.getName());
        userUpdate.setPassword(oldPassword, password);
        return apiCall(url, HttpMethod.PUT, userUpdate, User.class);
    }

    /**
     * Sends operator, email and name only, with no password change.
     */
    public User updateProfile(User user) throws IOException, BeltatroTokenException, BeltatroHttpException {
        if (user == null || user.getId() == null) {
            throw new IllegalArgumentException("User or user id can not be null");
        }
        String url = addToDomainMap("profile-" + user.getId(), domainMap.get("profile") + "/" + user.getId());
        UserUpdate userUpdate = new UserUpdate(user.getOperator(), user.getEmail(), user.getName());
        return apiCall(url, HttpMethod.PUT, userUpdate, User.class);
    }

    public Country[] getCountries() throws BeltatroTokenException, IOException, BeltatroHttpException {
        return apiCall("countries", HttpMethod.GET, null, Country[].class);
    }

    public Application[] getMyGrantedApplications() throws IOException, BeltatroTokenException, BeltatroHttpException {
        return apiCall("myapps", HttpMethod.GET, null, Application[].class);
    }

    public Action[] getMyActions() throws BeltatroTokenException, IOException, BeltatroHttpException {
        return apiCall("actions", HttpMethod.GET, null, Action[].class);
    }

    /**
     * Makes a network call every time. Any I/O, token or HTTP error counts as not authenticated,
     * as does a profile with a null or empty ID.
     */
    public boolean isAuthenticated() {
        boolean authenticated = false;
        try {
            User user = getCurrentProfile();
            if (!(user == null || BeltatroUtils.isNullOrEmpty(user.getId()))) {
                authenticated = true;
            }
        } catch (IOException e) {
        } catch (BeltatroTokenException e) {
        } catch (BeltatroHttpException e) {
        }
        return authenticated;
    }

    @Override
    public void setPersistentData(SupportedKey key, String val) {
        // commit() writes synchronously and blocks until the value is stored.
        this.store.edit().putString(key.name(), val).commit();
    }

    @Override
    public String getPersistentData(SupportedKey key) {
        // Returns null when the key has never been stored or has been cleared.
        return this.store.getString(key.name(), null);
    }

    @Override
    public void clearPersistentData(SupportedKey key) {
        this.store.edit().remove(key.name()).commit();
    }

    @Override
    public void clearAllPersistentData() {
        SharedPreferences.Editor editor = this.store.edit();
        for (SupportedKey key : SupportedKey.values()) {
            editor.remove(key.name());
        }
        editor.commit();
    }

    // Registers the URL under the given key and returns the key for use with apiCall
    protected String addToDomainMap(String key, String val) {
        this.domainMap.put(key, val);
        return key;
    }
}
