package com.amazon.kindlestore.rightpanel;

/**
 * This classes represents an enum of various kinds of pages that can be seen in the store. This enum is used across the app
 * to determine which page the user is currently at in the store.
 */
public enum StorePage
{
    StoreFront, Detail, Search, Author, Browse;

    /**
     * A null id fails valueOf just like an unknown name. Both are wrapped in
     * UnexpectedStorePageException with the original as cause.
     */
    public static StorePage getPage(String id) throws UnexpectedStorePageException
    {
        try
        {
            final StorePage ret = valueOf(id);
            return ret;
        }
        catch (Exception e)
        {
            throw new UnexpectedStorePageException(id, e);
        }
    }
}
