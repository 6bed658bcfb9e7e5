/*
 * Stand-in for the device's policy service (com.amazon.policy), which cannot be had here: the
 * policies are kept in memory and empty by default, so the store is allowed; a run or test sets an
 * attribute through AmazonPolicyManager.setAttribute.
 */
package com.amazon.policy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PolicyAttribute {
    private final Set<String> values;
    private final boolean flag;

    PolicyAttribute(boolean flag, String... values) {
        this.flag = flag;
        this.values = new HashSet<String>(Arrays.asList(values));
    }

    public boolean contains(String value) {
        return values.contains(value);
    }

    public boolean getBoolean() {
        return flag;
    }
}
