package com.beltatro.android;

/**
 * Receives the outcome of an authentication attempt, with the failure cause.
 */
public interface AuthenticationCallback {
    public void onAuthenticationSuccess();
    public void onAuthenticationFailure(Exception e);
}
