/*
 * Stand-in for the device's account constants (com.amazon.dcp.sso), which cannot be had here.
 */
package com.amazon.dcp.sso;

public class AccountConstants {
    /** Why a registration failed. */
    public enum RegistrationError {
        NETWORK_FAILURE(1), AUTHENTICATION_FAILED(2), PARSE_ERROR(3), CUSTOMER_NOT_FOUND(4),
        DEVICE_ALREADY_REGISTERED(5), DUPLICATE_DEVICE_NAME(6), DEREGISTER_FAILED(7), UNRECOGNIZED(8);

        private final int value;

        RegistrationError(int value) {
            this.value = value;
        }

        public static RegistrationError fromValue(int value) {
            for (RegistrationError e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return UNRECOGNIZED;
        }
    }
}
