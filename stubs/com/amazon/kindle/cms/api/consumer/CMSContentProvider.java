/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api.consumer), which
 * cannot be had here: reads the in-memory library of the com.amazon.kindle.cms.api stand-in.
 */
package com.amazon.kindle.cms.api.consumer;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.amazon.kindle.cms.api.CMSStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Queries the library's action items. */
public class CMSContentProvider {
    private static final String[] COLUMNS = {"context", "id", "key", "parent_group", "title", "priority"};
    private static final Pattern CONTEXT = Pattern.compile("context='([^']*)'");

    public CMSContentProvider(Context context) throws ContentException {
        if (context == null) {
            throw new ContentException("no context");
        }
    }

    /**
     * @param selection context='a' OR context='b' ...
     */
    public Cursor queryActions(String selection, String[] selectionArgs, int offset, int limit)
            throws ContentException {
        Set<String> contexts = new HashSet<String>();
        Matcher m = CONTEXT.matcher(selection);
        while (m.find()) {
            contexts.add(m.group(1));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<CMSStore.Entry> entries = CMSStore.get().query(contexts);
        for (int i = offset; i < entries.size() && i < offset + limit; i++) {
            addRow(cursor, entries.get(i));
        }
        return cursor;
    }

    public Cursor queryActionItem(long id, String[] projection, String sortOrder) throws ContentException {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        CMSStore.Entry entry = CMSStore.get().getEntry(id);
        if (entry != null) {
            addRow(cursor, entry);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, CMSStore.Entry e) {
        cursor.addRow(new Object[] {e.item.getContext(), e.id, e.item.getId(), e.item.getParentId(),
                e.item.getTitle(), e.item.getPriority()});
    }
}
