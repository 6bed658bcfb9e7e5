package com.amazon.kindlestore.permissions;

import android.content.Context;
import android.content.Intent;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.amazon.webapp.SWATLog;

/**
 * Encapsulates checking various device controls.
 *
 * First is to independently enable/disable the "bookstore" and
 * "newstand" features. This checking is done by checking whether the
 * device controls package name (or its legacy name, or the generic webapp
 * package) is disabled.
 *
 * Second is the PasswordProtectPurchase feature, which prompts the user for their
 * purchase password before allowing the purchase flow to begin.
 * 
 */
public class KindleStoreDeviceControlsHandler {

    /**
     * Generic package name. When it is listed in DISABLED_APPS, every storefront is disabled,
     * whatever its own package names are.
     */
    private static final String COM_AMAZON_WEBAPP = "com.amazon.webapp";
    private static final String LOG_TAG = "SWAT-DeviceControls";

    private final AmazonPolicyManager amznPolicyMgr;

    public KindleStoreDeviceControlsHandler(Context context) {
        // One policy manager is created per handler and reused by every check below.
        amznPolicyMgr = AmazonPolicyManager.newInstance(context);
    }

    /**
     * @return true if either the bookstore or the newsstand is enabled via deviceControls,
     *         false otherwise.
     */
    public boolean isStorePermissionEnabled() {
        // Returns false only when both the bookstore and the newsstand are disabled.
        return isStorePermissionEnabled(StorefrontContext.BOOKSTORE) 
            || isStorePermissionEnabled(StorefrontContext.NEWSSTAND);
    }
    
    /**
     * @return true if the given StorefrontContext is enabled via deviceControls, false otherwise.
     */
    public boolean isStorePermissionEnabled(StorefrontContext storefrontContext) {
        // The policy is read again on every call, so a change in device controls is seen on the
        // next check without a new handler.
        Policy appsPolicy = amznPolicyMgr.getPolicy("POLICY_AMZN_APPS");
        PolicyAttribute disabledApps = appsPolicy
                .getAttribute("DISABLED_APPS");

        String packageName = storefrontContext.getDeviceControlsPkgName();
        String legacyPackage = storefrontContext.getLegacyDeviceControlsPkgName();
        // Stores are enabled by default. With no DISABLED_APPS attribute, nothing is blocked.
        boolean returnVal = true;

        if (null != disabledApps) {
            // Any one of the three names is enough to disable the store.
            if (disabledApps.contains(packageName) || disabledApps.contains(legacyPackage)
                    || disabledApps.contains(COM_AMAZON_WEBAPP)) {
                SWATLog.i(LOG_TAG, "Store " + storefrontContext
                        + " is disabled for package name: " + packageName + ", " + legacyPackage
                        + " or " + COM_AMAZON_WEBAPP);
                returnVal = false;
            }
        }
        return returnVal;
    }

    /**
     * @return true if clicking the "buy" button should result in launching
     *         the "enter your password" page.
     */
    public boolean isPurchasePasswordProtected() {
        Policy purchasePolicy = amznPolicyMgr.getPolicy("POLICY_PURCHASE");

        // A missing policy or a missing PASSWORD_PROTECT attribute counts as not protected, so the
        // purchase goes ahead with no password prompt.
        return ((null != purchasePolicy) && (null != purchasePolicy
                .getAttribute("PASSWORD_PROTECT")))
                && purchasePolicy
                    .getAttribute("PASSWORD_PROTECT")
                    .getBoolean();
    }

    /**
     * @return a preformated Intent that will be handled by the active
     *         device admin app to display the "you've disabled this
     *         store" message, or if the active device admin app doesn't
     *         support this method of notification, then this function
     *         will return null.
     */
    public Intent getDeviceControlsMessageIntent(StorefrontContext storefrontContext) {
        Policy appsPolicy = amznPolicyMgr.getPolicy("POLICY_AMZN_APPS");
        PolicyAttribute disabledApps = appsPolicy
                .getAttribute("DISABLED_APPS");

        // Names are checked in the same order as isStorePermissionEnabled: current package, then
        // legacy, then generic. Only the first match is passed to the device admin.
        if (null != disabledApps) {
            if (disabledApps.contains(storefrontContext.getDeviceControlsPkgName())) {
                return appsPolicy.getIntentForDeviceAdmin(
                        "DISABLED_APPS",
                        new String[] { storefrontContext.getDeviceControlsPkgName() });
            } else if (disabledApps.contains(storefrontContext.getLegacyDeviceControlsPkgName())) {
                // If we have nothing from the new pkg, try looking for the old one
                return appsPolicy.getIntentForDeviceAdmin(
                        "DISABLED_APPS",
                        new String[] { storefrontContext.getLegacyDeviceControlsPkgName() });
            } else if (disabledApps.contains(COM_AMAZON_WEBAPP)) {
                // If we have nothing from the new or legacy pkg,
                // try looking for the generic com.amazon.webapp
                return appsPolicy.getIntentForDeviceAdmin(
                        "DISABLED_APPS",
                        new String[] { COM_AMAZON_WEBAPP });
            }
        }

        // Also reached when the store is not disabled at all.
        return null;
    }

    /**
     * @return a preformated Intent that will be handled by the active
     *         device admin app to display the "please enter your password
     *         to continue" message, or if the active device admin app doesn't
     *         support this method of notification, then this function
     *         will return null.
     */
    public Intent getPasswordProtectPurchaseMessageIntent() {
        Policy purchasePolicy = amznPolicyMgr.getPolicy("POLICY_PURCHASE");
        return purchasePolicy.getIntentForDeviceAdmin(
                "PASSWORD_PROTECT", true);
    }
}
