package com.beltatro.android.client.models;

public class Version {

    String platform;
    String currentVersion;
    String minVersion;
    String changelog;

    public String getPlatform() {
        return platform;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getChangelog() {
        return changelog;
    }
}
