/*
 * Holds no members, and its private constructor blocks any instance.
 */
package com.amazon.kindlestore.compatibility;

public class AmazonSystemServices {

    private AmazonSystemServices() {}
}
