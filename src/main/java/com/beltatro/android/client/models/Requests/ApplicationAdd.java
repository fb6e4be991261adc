package com.beltatro.android.client.models.Requests;

public class ApplicationAdd {

    String label;
    String url;
    String description;
    String scopeDescription;
    String[] scope;
    String category;

    public ApplicationAdd(String label, String url, String description, String scopeDescription, String scope[], String category) {
        this.label = label;
        this.url = url;
        this.description = description;
        this.scopeDescription = scopeDescription;
        this.scope = scope;
        this.category = category;
    }
}
