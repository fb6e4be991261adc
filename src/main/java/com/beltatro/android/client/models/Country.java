package com.beltatro.android.client.models;

public class Country {

    String label;
    String code;
    String iso;

    public String getIso() {
         return iso;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
