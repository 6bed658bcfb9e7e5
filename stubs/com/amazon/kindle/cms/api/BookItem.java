/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/** A book of the library. */
public class BookItem {
    private static final Uri LIBRARY_URI = Uri.parse("kindle.content.books");

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }
}
