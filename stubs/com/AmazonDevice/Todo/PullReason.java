/*
 * Stand-in for the device's messaging service constants (com.AmazonDevice.Todo), which cannot be had
 * here.
 */
package com.AmazonDevice.Todo;

public class PullReason {
    public static final int PullReasonPoll = 1;
}
