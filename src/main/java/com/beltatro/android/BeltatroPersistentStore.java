package com.beltatro.android;

/**
 * Keeps values, such as the token, across instances and restarts.
 */
public interface BeltatroPersistentStore {
    public enum SupportedKey {
        TOKEN
    }

    public void setPersistentData(SupportedKey key, String value);

    public String getPersistentData(SupportedKey key);

    public void clearPersistentData(SupportedKey key);

    public void clearAllPersistentData();
}
