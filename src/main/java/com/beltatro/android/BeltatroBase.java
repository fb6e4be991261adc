package com.beltatro.android;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.beltatro.android.client.DefaultBeltatroHttpClient;
import com.beltatro.android.client.GsonHttpBodyConverter;
import com.beltatro.android.client.HttpRequest;
import com.beltatro.android.client.HttpRequest.HttpMethod;
import com.beltatro.android.client.HttpResponse;
import com.beltatro.android.client.exception.BeltatroHttpException;
import com.beltatro.android.client.exception.BeltatroTokenException;
import com.beltatro.android.client.models.BeltatroToken;
import com.beltatro.android.client.models.TokenResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Endpoint URLs by key, the OAuth token (held, kept in the persistent store, refreshed when it will
 * soon expire) and the authorised calls that BeltatroAPI builds on.
 */
public abstract class BeltatroBase implements BeltatroPersistentStore {
    private static final String CHARSET = "UTF-8";

    protected final String mClientId;
    protected final String mClientSecret;
    protected final Map<String, String> domainMap = new HashMap<String, String>();
    private final DefaultBeltatroHttpClient mHttpClient;
    private BeltatroToken mToken;

    public BeltatroBase(String clientId, String clientSecret, Context context) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mHttpClient = new DefaultBeltatroHttpClient(context);
        domainMap.put("token", "https://api.beltatro.com/oauth/token");
    }

    /**
     * The URL registered under the key, with the params as its query when there are any.
     */
    protected String getUrl(String key, Map<String, String> params) {
        String url = domainMap.get(key);
        if (params != null && !params.isEmpty()) {
            url = url + "?" + new String(generateFormEncodedRequestBody(params));
        }
        return url;
    }

    /**
     * Joins the params as k=v&k=v; the values go in as given, so callers encode them first.
     */
    protected byte[] generateFormEncodedRequestBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(param.getKey()).append('=').append(param.getValue());
        }
        return body.toString().getBytes();
    }

    protected void addBeltatroUserAgent(Map<String, String> headers) {
        headers.put("User-Agent", "BeltatroAndroid (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }

    protected DefaultBeltatroHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * The held token, else the stored one; a token that will soon expire is refreshed first.
     */
    protected BeltatroToken getBeltatroToken() throws BeltatroTokenException {
        if (mToken == null) {
            String stored = getPersistentData(SupportedKey.TOKEN);
            if (stored == null) {
                throw new BeltatroTokenException("No token: sign in first");
            }
            mToken = new BeltatroToken(stored);
        }
        if (mToken.willTokenSoonExpire()) {
            refreshBeltatroToken();
        }
        return mToken;
    }

    private void refreshBeltatroToken() throws BeltatroTokenException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", mToken.getRefreshToken());
        byte[] body = generateFormEncodedRequestBody(params);

        Map<String, String> headers = new HashMap<String, String>();
        addBeltatroUserAgent(headers);
        String client = mClientId + ":" + mClientSecret;
        headers.put("Authorization", "Basic " + Base64.encodeToString(client.getBytes(), Base64.NO_WRAP));

        HttpRequest request = new HttpRequest(HttpMethod.POST, getUrl("token", null), headers,
                body, "application/x-www-form-urlencoded", body.length);
        try {
            updateBeltatroToken(getHttpClient().executeRequest(request,
                    new GsonHttpBodyConverter<TokenResponse>(), TokenResponse.class));
        } catch (IOException e) {
            throw new BeltatroTokenException("Token refresh failed: " + e.getMessage());
        } catch (BeltatroHttpException e) {
            throw new BeltatroTokenException("Token refresh failed: " + e.getMessage());
        }
    }

    /**
     * Holds the token of a successful token response and stores it for later instances.
     */
    protected void updateBeltatroToken(HttpResponse<TokenResponse> response) {
        TokenResponse body = response.getBody();
        mToken = new BeltatroToken(body.getAccessToken(), body.getRefreshToken(), body.getExpiresIn());
        setPersistentData(SupportedKey.TOKEN, mToken.toSerializedString());
    }

    /**
     * Sends the body as JSON (none when null) and returns the JSON answer as type.
     */
    protected <T> T apiCall(String key, HttpMethod method, Object body, Class<T> type)
            throws BeltatroTokenException, IOException, BeltatroHttpException {
        GsonHttpBodyConverter<T> converter = new GsonHttpBodyConverter<T>();
        return execute(getUrl(key, null), method, converter.toBody(body, CHARSET), "application/json", converter, type);
    }

    /**
     * Sends a form-encoded body; for GET the form becomes the query string.
     */
    protected <T> T formApiCall(String key, HttpMethod method, String form, Class<T> type)
            throws BeltatroTokenException, IOException, BeltatroHttpException {
        GsonHttpBodyConverter<T> converter = new GsonHttpBodyConverter<T>();
        if (method == HttpMethod.GET) {
            return execute(getUrl(key, null) + "?" + form, method, null, null, converter, type);
        }
        return execute(getUrl(key, null), method, form.getBytes(CHARSET), "application/x-www-form-urlencoded", converter, type);
    }

    private <T> T execute(String url, HttpMethod method, byte[] body, String mimeType,
            GsonHttpBodyConverter<T> converter, Class<T> type)
            throws BeltatroTokenException, IOException, BeltatroHttpException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + getBeltatroToken().getAccessToken());
        addBeltatroUserAgent(headers);
        HttpRequest request = new HttpRequest(method, url, headers, body, mimeType, body == null ? 0 : body.length);
        HttpResponse<T> response = getHttpClient().executeRequest(request, converter, type);
        return response.getBody();
    }
}
