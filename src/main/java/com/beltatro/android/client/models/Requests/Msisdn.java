package com.beltatro.android.client.models.Requests;

public class Msisdn {

    String msisdn;
    Boolean requestCode;
    String code;

    public Msisdn(String msisdn, Boolean requestCode, String code) {
        this.msisdn = msisdn;
        this.requestCode = requestCode;
        this.code = code;
    }
}
