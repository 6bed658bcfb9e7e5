package com.amazon.webapp.utils;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Util functions for dealing with DSN (for example, encrypting, etc)
 */
public class DSNUtils {

    /**
     * Takes the DSN and returns the encrypted DSN. (Not particularly secure.)
     * @param dsn plain text
     * @return encrypted
     */
    public static String encryptDSN(String dsn) {
        if (dsn == null) {
            return null;
        }
        try {
            byte[] dsnArray = dsn.getBytes("UTF-8");
            // Really lazy encryption algorithm. Just XOR the bytes 
            byte[] secretKey = "<DSN_XOR_KEY_PLACEHOLDER>".getBytes("UTF-8");
            int skCount = 0;
            for (int i = 0; i < dsnArray.length; i++) {
                // Repeating-key XOR over the UTF-8 bytes, with skCount wrapping at the key length.
                // The bytes are then Base64 encoded so the result is printable. Null input returns
                // null.
                dsnArray[i] = (byte) (dsnArray[i] ^ secretKey[skCount]);
                skCount = (skCount + 1) % secretKey.length;
            }
            dsnArray = Base64.encodeBase64(dsnArray);
            String encryptedDSN = new String(dsnArray);

            return encryptedDSN;
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Unexpected exception", ex);
        }
    }
}
