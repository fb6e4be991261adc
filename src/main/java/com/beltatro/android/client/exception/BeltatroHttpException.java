package com.beltatro.android.client.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class BeltatroHttpException extends Exception {

    public int getResponseCode() {
        return responseCode;
    }

    private final int responseCode;
    public String getResponseMessage() {
        return responseMessage;
    }

    private final String responseMessage;

    public String getError() {
        return error;
    }

    private final String error;

    public BeltatroHttpException(int responseCode, String responseMessage, String error) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.error = error;
    }

    @Override
    public String getMessage() {
        String m;
        if (error != null) {
            try {
                JSONObject e = new JSONObject(error);
                String error_description = e.getString("error_description");
                m = error_description;
            } catch (JSONException ex) {
                m = error;
            }
        } else {
            m = super.getMessage();
        }

        return m;
    }
}
