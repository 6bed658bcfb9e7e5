package com.amazon.webapp.intent;

import com.amazon.kindlestore.KindleStoreActivity;
import com.amazon.webapp.api.Navigation;
import com.amazon.webapp.jscommunication.NativeHost;

/**
 * An enum to tell a WebAppIntentSender/Receiver what class (WebAppService/WebAppActivity) is the end
 * point.
 *
 */
public enum IntentTarget {

    /**
     * Constant names travel as strings in intent actions and the "target" extra and are resolved
     * with valueOf. Renaming a constant breaks senders that still use the old name. DEFAULT and
     * KINDLE_STORE share a class; null marks a target outside this package.
     */
    DEFAULT(KindleStoreActivity.class),
    WEBAPP_APK(null),
    NATIVE_HOST(NativeHost.class),
    KINDLE_STORE(KindleStoreActivity.class),
    PERMISSIONS(null), NAVIGATION(Navigation.class), KINDLE_READER(null);

    //TODO we might not want to import these classes into this class
    //TODO for decoupling, but we don't want to hardcode intent services here
    //TODO either

    /**
     * Represents the class in the intent target.
     */
    private final Class<?> classTarget;

    /**
     * Defines an intent target given a class type.
     *
     * @param theClassTarget the class being targeted by the intent.  May or may not be null,
     * in the case that the target is a different package
     */
    IntentTarget(final Class<?> theClassTarget) {
        this.classTarget = theClassTarget;
    }

    /**
     * @return the class contained within the intent target
     */
    public Class<?> getClassForTarget() {
        return classTarget;
    }
}
