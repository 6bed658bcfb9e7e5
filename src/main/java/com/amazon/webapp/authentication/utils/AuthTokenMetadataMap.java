package com.amazon.webapp.authentication.utils;

import com.amazon.identity.auth.device.api.DeviceDataKeys;
import com.amazon.webapp.SWATLog;

import java.util.HashMap;

/**
 * The AuthTokenMetadataMap contains the metadata for each AuthToken type. This dictates how the
 * AuthToken will be retrieved from MAP.
 * This class may be extended to override the various key generation functions.
 */
public class AuthTokenMetadataMap extends HashMap<AuthToken, KeyToStorageType> {
    private static final String LOG_TAG = "SWAT-AuthMetaMap";
    private static final long serialVersionUID = 1L;

    /**
     * The application package name.
     */
    protected final String packageName;

    public AuthTokenMetadataMap(final String packageName) {
        this.packageName = packageName;

        // This calls the overridable getters during construction. Subclass fields are not yet
        // initialised then, so overrides may rely only on packageName.
        createMap();
    }

    /*
     * Construct the map via the utility functions below
     */
    private final void createMap() {

        put(AuthToken.DEVICE_TYPE, new KeyToStorageType(getDeviceTypeKey(), getDeviceTypeStorageType()));
        put(AuthToken.DSN, new KeyToStorageType(getDsnKey(), getDsnStorageType()));
        put(AuthToken.XFSN, new KeyToStorageType(getXfsnKey(), getXfsnStorageType()));
        put(AuthToken.XCOOKIES, new KeyToStorageType(getXcookiesKey(), getXcookiesStorageType()));
        put(AuthToken.COR, new KeyToStorageType(getCorKey(), getCorStorageType()));
        put(AuthToken.PFM, new KeyToStorageType(getPfmKey(), getPfmStorageType()));

        // Check to make sure every AuthToken has been accounted for
        if (AuthToken.values().length != this.size()) {
            // A missing entry is only logged. Later lookups of that token through
            // getTokenKeyString() or getTokenStorageType() would throw NullPointerException.
            SWATLog.wtf(LOG_TAG, "All AuthTokens need an entry! This needs to be fixed ASAP");
        }
    }

    /**
     * Method for accessing the keyMap entries
     *
     * @param authToken The driving key of the entry
     * @return A String containing the key to use
     */
    public String getTokenKeyString(final AuthToken authToken) {
        // Every AuthToken must have an entry. One without an entry throws NullPointerException
        // here.
        return this.get(authToken).getKey();
    }

    /**
     * Method for accessing the keyMap entries
     *
     * @param authToken The driving key of the entry
     * @return A {@link StorageType} containing the way to retrieve the authToken
     */
    public StorageType getTokenStorageType(final AuthToken authToken) {
        return this.get(authToken).getStorageType();
    }

    public String getDeviceTypeKey() {
        // The device type key depends on the application package name.
        return DeviceDataKeys.getDeviceTypeKeyForPackage(packageName);
    }

    public StorageType getDeviceTypeStorageType() {
        return StorageType.MAPDeviceDataStore;
    }

    public String getDsnKey() {
        return "Device Serial Number";
    }

    public StorageType getDsnStorageType() {
        return StorageType.MAPDeviceDataStore;
    }

    public String getXfsnKey() {
        return "com.amazon.identity.cookies.xfsn";
    }

    public StorageType getXfsnStorageType() {
        return StorageType.MAPCustomerAttributeStore;
    }

    public String getXcookiesKey() {
        return "com.amazon.dcp.sso.token.cookie.xmainAndXabcCookies";
    }

    public StorageType getXcookiesStorageType() {
        return StorageType.MAPCustomerAttributeStore;
    }

    public String getCorKey() {
        return "COR";
    }

    public StorageType getCorStorageType() {
        return StorageType.MAPCustomerAttributeStore;
    }

    public String getPfmKey() {
        return "PFM";
    }

    public StorageType getPfmStorageType() {
        return StorageType.MAPCustomerAttributeStore;
    }
}
