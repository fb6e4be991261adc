package com.beltatro.android.client.models.Requests;

public class ProfileApplicationAdd {

    String key;
    String scope;
    String packageName;

    public ProfileApplicationAdd(String token, String commaSeparatedScopes, String packageName) {
        this.key = token;
        this.scope = commaSeparatedScopes;
        this.packageName = packageName;
    }
}
