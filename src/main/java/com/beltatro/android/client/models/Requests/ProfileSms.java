package com.beltatro.android.client.models.Requests;

public class ProfileSms {

    String recipient;
    String message;

    public ProfileSms(String recipient, String message) {
        this.recipient = recipient;
        this.message = message;
    }
}
