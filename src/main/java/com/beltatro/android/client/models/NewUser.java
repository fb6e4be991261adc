package com.beltatro.android.client.models;

public class NewUser {

    String name;
    String msisdn;
    String email;
    Password password;
    boolean developerEULA;

    private class Password {
        String code;
        String fresh;
    };

    public NewUser(String name, String msisdn, String code, String newPassword) {
        this.name = name;
        this.msisdn = msisdn;
        this.password = new Password();
        this.password.code = code;
        this.password.fresh = newPassword;
    }
}
