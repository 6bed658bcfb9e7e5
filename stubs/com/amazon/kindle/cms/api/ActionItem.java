/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api), which cannot be had
 * here: a plain in-memory library. What an update writes, a query returns, and each change is
 * broadcast in the form CMSBroadcastParser reads.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/** An entry of a menu the library shows, such as a side panel row. */
public class ActionItem {
    private static final Uri LIBRARY_URI = Uri.parse("kindle.content.actions");

    private final String id;
    private final SortableName name;
    private final String context;
    private final String parentId;
    private final Uri imageUri;
    private final int priority;
    private final String description;

    public ActionItem(String id, SortableName name, String context, String parentId, Uri imageUri, int priority,
            String description) {
        this.id = id;
        this.name = name;
        this.context = context;
        this.parentId = parentId;
        this.imageUri = imageUri;
        this.priority = priority;
        this.description = description;
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return name.getName();
    }

    public String getContext() {
        return context;
    }

    public String getParentId() {
        return parentId;
    }

    public int getPriority() {
        return priority;
    }
}
