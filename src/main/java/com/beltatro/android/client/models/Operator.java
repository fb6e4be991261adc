package com.beltatro.android.client.models;

public class Operator {

    String id;
    String label;
    /**
     * The ISO code for this operator
     */
    String iso;
    String countryCode;
    boolean integrated;
    String logo;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getIso() {
        return iso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isIntegrated() {
        return integrated;
    }

    public String getLogo() {
        return logo;
    }

}
