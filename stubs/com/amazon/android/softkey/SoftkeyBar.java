/*
 * Stand-in for the device's softkey bar (com.amazon.android.softkey), which cannot be had here: the
 * bar records its keys and passes a click on to its listener.
 */
package com.amazon.android.softkey;

import java.util.ArrayList;
import java.util.List;

public class SoftkeyBar {
    /** The softkeys every bar starts with: menu and search. */
    public static final int SOFTKEY_MENU = 1008;
    public static final int SOFTKEY_SEARCH = 1016;

    private final List<Integer> softkeys = new ArrayList<Integer>();
    private SoftkeyListener listener;

    SoftkeyBar() {
        softkeys.add(SOFTKEY_MENU);
        softkeys.add(SOFTKEY_SEARCH);
    }

    public void setSoftkeyListener(SoftkeyListener listener) {
        this.listener = listener;
    }

    public synchronized int getSoftkeyIndex(int softkeyId) {
        return softkeys.indexOf(softkeyId);
    }

    public synchronized void addSoftkey(int softkeyId, int iconResource) {
        softkeys.add(softkeyId);
    }

    public synchronized void removeSoftkey(int index) {
        softkeys.remove(index);
    }

    /** The user pressed the softkey: the listener is told. */
    public boolean click(int softkeyId) {
        return listener != null && listener.onSoftkeyClicked(softkeyId);
    }
}
