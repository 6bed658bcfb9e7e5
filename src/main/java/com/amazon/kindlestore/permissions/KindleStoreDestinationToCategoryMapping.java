package com.amazon.kindlestore.permissions;

/**
 * This file is used to maintain the MAP container the Kindle Store destination
 * to category name mapping used for checking for permissions.
 *
 */
public enum KindleStoreDestinationToCategoryMapping {

    /**
     * Each constant name is a store destination, and its argument is the category name checked for
     * permissions.
     */
    ebooks("content.books"), periodicals("content.newstand");

    private final String categoryName;

    private KindleStoreDestinationToCategoryMapping(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
