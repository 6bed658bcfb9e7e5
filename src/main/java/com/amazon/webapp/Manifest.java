package com.amazon.webapp;

/**
 * Used for the statically assumed critical permissions.
 * Anything here must be defined in the AppManifest.
 */
public final class Manifest {
		
    /**
     * Names these constants refer to; each must also be declared in the app manifest.
     */
    public static final class permission {
        public static final String AUTH_SDK = "com.amazon.identity.auth.device.perm.AUTH_SDK";

        public final static String CAN_CALL_MAP_INFORMATION_PROVIDER =
                "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
        
        public final static String STORE_ACCESS =
                "com.amazon.STORE_ACCESS";
        
        /**
         * Concatenated at compile time into a single constant string.
         */
        public static final String changed = "com.amazon.dcp.sso.permission." 
                                            + "AmazonAccountPropertyService.property.changed";
        
    }
}
