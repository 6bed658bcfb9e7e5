package com.amazon.kindlestore;

import android.os.Build;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;

public class DeviceProperties {

    /**
     * The platform serial is the fallback DSN. It is used when there is no DAO or the DAO has no
     * DSN.
     */
    private static final String DEFAULT_DSN = Build.SERIAL;
    private static final String DEFAULT_DEVICE_TYPE = "A3KA0DAJ03I0T2";
    private static final String LOG_TAG = "SWAT-DeviceProps";
    private final AuthTokenDAO tokenDAO;

    /**
     * With no token DAO, getDSN and getDeviceType return their defaults and getXfsn returns an
     * empty string.
     */
    public DeviceProperties() {
        tokenDAO = null;
    }

    public DeviceProperties(AuthTokenDAO tokenDAO) {
        this.tokenDAO = tokenDAO;
    }

    /**
     * Gets the current user's DSN.
     * 
     * @return the current user's DSN.
     */
    public String getDSN() {
        String dsn;
        if (tokenDAO == null) {
            dsn = DEFAULT_DSN;
        } else {
            dsn = tokenDAO.getDsn();
            if (dsn == null) {
                dsn = DEFAULT_DSN;
            }
        }
        return dsn;
    }

    /**
     * Returns the current user's device type.
     * 
     * @return the current user's device type.
     */
    public String getDeviceType() {
        String deviceType;
        if (tokenDAO == null) {
            deviceType = DEFAULT_DEVICE_TYPE;
        } else {
            deviceType = tokenDAO.getDeviceType();
            if (deviceType == null) {
                deviceType = DEFAULT_DEVICE_TYPE;
            }
        }
        return deviceType;
    }

    /**
     * Returns the associate tag, which is hardcoded.
     * 
     * @return the associate tag.
     */
    public String getAssociateTag() {
        return "kindle-tab-20";
    }

    /**
     * @return the xfsn of the current account.
     */
    public String getXfsn() {
        // Unlike DSN and device type, a null xfsn from the DAO has no fallback and is returned as
        // null. A missing DAO gives an empty string instead. InitData omits only the null.
        String xfsn;
        if (tokenDAO == null) {
            SWATLog.w(LOG_TAG, "No xfsn found!");
            xfsn = "";
        } else {
            xfsn = tokenDAO.getXfsn();
        }
        return xfsn;
    }
}
