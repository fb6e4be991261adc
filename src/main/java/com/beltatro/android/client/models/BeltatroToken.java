package com.beltatro.android.client.models;

import com.beltatro.android.BeltatroUtils;

/**
 * Holds an access token, its refresh token and the time it expires.
 */
public class BeltatroToken {

    String accessToken;
    String refreshToken;
    long expires;

    public BeltatroToken(String serializedString) {
        if (BeltatroUtils.isNullOrEmpty(serializedString))
            throw new IllegalArgumentException("The string can not be empty");
        String[] vals = serializedString.split(";");
        if (vals.length != 3)
            throw new IllegalArgumentException("The string is not a serialized Beltatro Token");
        accessToken = vals[0];
        refreshToken = vals[1];
        expires = Long.parseLong(vals[2]);
    }

    public BeltatroToken(String accessToken, String refreshToken, int expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires = System.currentTimeMillis() + (expiresIn * 1000);
    }

    public String getAccessToken() {
        return isTokenExpired() ? null : accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     *
     * @return <c>true</c> if the token has expired.
     * @see #willTokenSoonExpire()
     */
    public boolean isTokenExpired() {
        return (expires - System.currentTimeMillis()) < 0;
    }

    /**
     * Checks to see if the token will soon expire
     * @return <c>true</c> if the token is less than five minutes away from expiring.
     */
    public boolean willTokenSoonExpire() {
        return (expires - System.currentTimeMillis()) < (1000 * 60 * 5);
    }

    /**
     * Serializes the token to a string.
     * @return A string representations of this token.
     */
    public String toSerializedString() {
        return accessToken + ";" + refreshToken + ";" + expires;
    }

}
