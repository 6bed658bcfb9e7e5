/*
 * Stand-in for the device's policy service (com.amazon.policy), which cannot be had here: the
 * policies are kept in memory and empty by default, so the store is allowed; a run or test sets an
 * attribute through AmazonPolicyManager.setAttribute.
 */
package com.amazon.policy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AmazonPolicyManager {
    private static final Map<String, Policy> policies = new HashMap<String, Policy>();

    public static AmazonPolicyManager newInstance(Context context) {
        return new AmazonPolicyManager();
    }

    public Policy getPolicy(String name) {
        synchronized (policies) {
            Policy policy = policies.get(name);
            if (policy == null) {
                policy = new Policy(name);
                policies.put(name, policy);
            }
            return policy;
        }
    }

    /** Sets a policy attribute: a flag, or the values it holds; null removes it. */
    public static void setAttribute(String policy, String attribute, Boolean flag, String... values) {
        new AmazonPolicyManager().getPolicy(policy).setAttribute(attribute,
                flag == null && values.length == 0 ? null : new PolicyAttribute(flag != null && flag, values));
    }
}
