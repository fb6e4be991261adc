package com.beltatro.android.client.models.Requests;

public class CreateProfile {

    String name;
    String email;
    String msisdn;
}
