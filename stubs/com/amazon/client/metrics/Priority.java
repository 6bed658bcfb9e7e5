/*
 * Stand-in for the device's metrics service (com.amazon.client.metrics), which cannot be had here.
 */
package com.amazon.client.metrics;

public enum Priority { LOW, NORMAL, HIGH }
