package com.beltatro.android.client.models.Requests;

public class CreateApplication {

    String label;
    String url;
    String description;
    String scopeDescription;
    String[] scope;
    String category;

    public CreateApplication(String label, String url, String description, String scopeDescription, String [] scope, String category) {
        this.label = label;
        this.url = url;
        this.description = description;
        this.scopeDescription = scopeDescription;
        this.scope = scope;
        this.category = category;
    }
}
