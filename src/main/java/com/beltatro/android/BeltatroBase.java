package com.beltatro.android;

import android.content.Context;

import com.beltatro.android.client.DefaultBeltatroHttpClient;
import com.beltatro.android.client.HttpRequest.HttpMethod;
import com.beltatro.android.client.HttpResponse;
import com.beltatro.android.client.exception.BeltatroHttpException;
import com.beltatro.android.client.exception.BeltatroTokenException;
import com.beltatro.android.client.models.BeltatroToken;
import com.beltatro.android.client.models.TokenResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// SKELETON: to be written
public abstract class BeltatroBase implements BeltatroPersistentStore {
    protected final String mClientId;
    protected final String mClientSecret;
    protected final Map<String, String> domainMap = new HashMap<String, String>();

    public BeltatroBase(String clientId, String clientSecret, Context context) { mClientId = clientId; mClientSecret = clientSecret; }
    protected String getUrl(String key, Map<String, String> params) { throw new UnsupportedOperationException("TODO"); }
    protected byte[] generateFormEncodedRequestBody(Map<String, String> params) { throw new UnsupportedOperationException("TODO"); }
    protected void addBeltatroUserAgent(Map<String, String> headers) { throw new UnsupportedOperationException("TODO"); }
    protected DefaultBeltatroHttpClient getHttpClient() { throw new UnsupportedOperationException("TODO"); }
    protected BeltatroToken getBeltatroToken() throws BeltatroTokenException { throw new UnsupportedOperationException("TODO"); }
    protected void updateBeltatroToken(HttpResponse<TokenResponse> response) { throw new UnsupportedOperationException("TODO"); }
    protected <T> T apiCall(String key, HttpMethod method, Object body, Class<T> type) throws BeltatroTokenException, IOException, BeltatroHttpException { throw new UnsupportedOperationException("TODO"); }
    protected <T> T formApiCall(String key, HttpMethod method, String form, Class<T> type) throws BeltatroTokenException, IOException, BeltatroHttpException { throw new UnsupportedOperationException("TODO"); }
}
