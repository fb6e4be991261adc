package com.beltatro.android.client.models;

import com.google.gson.internal.LinkedTreeMap;

public class User {

    String id;
    String name;
    MSISDN msisdn;
    Email email;
    String operator;
    LinkedTreeMap<String, String> image;
    boolean verified;

    public User(String id)
    {
        this.id = id;
        email = new Email();
        msisdn = new MSISDN();
    }

    public String getOperator() {
        return operator;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return msisdn == null ? null : msisdn.number;
    }

    public int getPhoneNumberCountryCode() {
        return msisdn == null ? -1 : msisdn.country_code;
    }

    public String getEmail() {
        return email == null ? null : email.address;
    }

    public String getPendingEmail() {
        return email == null ? null : email.pending;
    }

    public boolean isEmailVerified() {
        return email == null ? false : email.verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setEmail(String email) {
        if (this.email == null)
            this.email = new Email();
        this.email.address = email;
    }

    public LinkedTreeMap<String, String> getImages() { return image; }

    public class MSISDN {
        String number;
        int country_code;
    }

    public class Email {
        String address;
        String pending;
        boolean verified;
    }
}
