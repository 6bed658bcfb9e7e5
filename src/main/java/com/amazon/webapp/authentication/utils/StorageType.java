package com.amazon.webapp.authentication.utils;

/**
 * StorageType enum contains the known Shared Preferences file storage type
 */
public enum StorageType {
    /**
     * name() of each constant is its identifier as written, so renaming one changes that string.
     */
    SSOTokenCache,
    MAPDeviceDataStore,
    MAPCustomerAttributeStore;
}
