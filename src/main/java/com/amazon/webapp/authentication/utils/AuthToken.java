package com.amazon.webapp.authentication.utils;

import com.amazon.webapp.BuildConfig;

/**
 * This class is used for tracking various authentication tokens we need and their metadata.
 */
public enum AuthToken {

    /**
     * The first flag puts the token in the account cache, which is dropped on account change. The
     * second masks the value in logs. DSN and XCOOKIES are masked only outside debug builds.
     */
    DEVICE_TYPE(false, false),
    DSN(false, !BuildConfig.DEBUG),
    XFSN(true, true),
    XCOOKIES(true, !BuildConfig.DEBUG),
    COR(true, false),
    PFM(true, false);

    private final boolean isAccountSpecific;
    private final boolean isPrivate;

    /**
     * Instantiates a new AuthToken entry
     *
     * @param isAccountSpecific is the token account specific
     * @param isPrivate  should this token's value be masked in logs
     */
    private AuthToken(final boolean isAccountSpecific, final boolean isPrivate) {
        this.isAccountSpecific = isAccountSpecific;
        this.isPrivate = isPrivate;
    }

    public boolean isAccountSpecific() {
        return isAccountSpecific;
    }

    public boolean isPrivate() {
        return isPrivate;
    }
}
