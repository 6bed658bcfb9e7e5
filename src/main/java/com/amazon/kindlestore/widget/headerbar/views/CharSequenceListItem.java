/*
 * Lets a list entry stand wherever a CharSequence is expected. Every CharSequence method, and
 * toString, delegate to the name, and the id rides along for the caller to read back.
 */
package com.amazon.kindlestore.widget.headerbar.views;

/**
 * A list entry that shows its name and keeps the id the page gave it.
 */
public class CharSequenceListItem implements CharSequence {
    private final String id;
    private final String name;

    public CharSequenceListItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int length() {
        // Each CharSequence method calls straight into name, so these need a non-null name.
        return name.length();
    }

    @Override
    public char charAt(int index) {
        return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    public String toString() {
        return name;
    }
}
