/*
 * Stand-in for the device's softkey bar (com.amazon.android.softkey), which cannot be had here: the
 * bar records its keys and passes a click on to its listener.
 */
package com.amazon.android.softkey;

public interface SoftkeyListener {
    boolean onSoftkeyClicked(int softkeyId);
}
