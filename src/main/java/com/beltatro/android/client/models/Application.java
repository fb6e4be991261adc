package com.beltatro.android.client.models;

import com.google.gson.internal.LinkedTreeMap;

public class Application {

    public class Author {
        String name;
        String email;
    }

    public class Category {
        String name;
        String id;
    }

    String[] grantedScopes;
    LinkedTreeMap<String, String> image;
    Author author = new Author();
    String[] scope;
    Category category = new Category();
    String[] platforms;
    boolean ova;
    String id;
    String label;
    String description;
    String scopeDescription;
    String url;

    boolean trusted;

    public LinkedTreeMap<String, String> getImage() {
        return image;
    }

    public Author getAuthor() {
        return author;
    }

    public String[] getScope() {
        return scope;
    }

    public Category getCategory() {
        return category;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public boolean isOva() {
        return ova;
    }

    public String getId() {
        return id;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getScopeDescription() {
        return scopeDescription;
    }

    public String[] getGrantedScopes() {
        return grantedScopes;
    }

    public String getCategoryName() {
        return category == null ? null : category.name;
    }

    public String getCategoryId() {
        return category == null ? null : category.id;
    }

    public boolean getOva() {
        return ova;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthorName() {
        return author == null ? null : author.name;
    }

    public String getAuthorEmail() {
        return author == null ? null : author.email;
    }

    public LinkedTreeMap<String, String> getImages() {
        return image;
    }
}
