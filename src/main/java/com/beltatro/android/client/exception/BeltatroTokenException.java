package com.beltatro.android.client.exception;

public class BeltatroTokenException extends Exception {
    public BeltatroTokenException(String message) {
        super(message);
    }
}
