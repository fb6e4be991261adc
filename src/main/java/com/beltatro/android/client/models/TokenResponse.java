package com.beltatro.android.client.models;

public class TokenResponse {

    String access_token;
    String refresh_token;
    private int expires_in;
    String error;

    public int getExpiresIn() {
        return expires_in;
    }

    public String getError() {
        return error;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getAccessToken() {
        return access_token;
    }
}
