package com.beltatro.android.client.models;

public class Action {

    String id;
    String author_id;
    String date;
    String notification;
    String ip;
    Application application;

    public String getId() {
        return id;
    }

    public String getAuthorId() {
        return author_id;
    }

    public String getDate() {
        return date;
    }

    public String getAction() {
        return notification;
    }

    public String getIp() {
        return ip;
    }

    public Application getApplication() {
        return application;
    }

    public boolean hasApplication() {
        return application != null;
    }
}
