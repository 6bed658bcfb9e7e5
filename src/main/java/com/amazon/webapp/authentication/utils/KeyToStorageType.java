/*
 * Immutable pair of a string key and its StorageType, set once in the constructor and read only
 * through the getters.
 */
package com.amazon.webapp.authentication.utils;

public class KeyToStorageType {
    private final String key;
    private final StorageType storageType;

    public KeyToStorageType(final String key, final StorageType storageType) {
        this.key = key;
        this.storageType = storageType;
    }

    public String getKey() {
        return key;
    }

    public StorageType getStorageType() {
        return storageType;
    }
}
