package com.amazon.webapp.utils;

public final class StringUtils {

    /**
     * Capitalize a phrase, will convert the first character into uppercase
     * and the rest to lowercase.
     *
     * @param str a string to capitalize.
     *
     * @return the same string but capitalized
     */
    public static String capitalize(String str) {

        if (str == null) {
            throw new IllegalArgumentException("string cannot be null");
        }

        // An empty string is returned as is, because substring(0, 1) would throw on it.
        if (str.length() == 0) return str;

        // Case mapping uses the default locale.
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();

    }

}
