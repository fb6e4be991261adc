package com.beltatro.android.client.models;

public class Status {

    String status;
    String created_on;
    String body;

    public String getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedOn() {
        return created_on;
    }
}
