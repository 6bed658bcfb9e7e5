/*
 * Describes which storefront and which kind of store page a right panel belongs to, plus an
 * optional page tag. Equality and hashing use only the storefront context and the store page, so
 * two contexts that differ only in their tag compare equal. The string-based constructor parses
 * the page name through StorePage.getPage.
 */
package com.amazon.kindlestore.rightpanel;

import com.amazon.kindlestore.StorefrontContext;

/**
 * Represents a context for a store page.
 */
public class RightPanelContext
{
    private StorefrontContext storefrontContext;
    private StorePage storePage;
    /**
     * More specific identifier for the store page.. eg, book asin in a detail page.
     */
    private String storePageTag = "";

    public RightPanelContext()
    {
        this.storefrontContext = StorefrontContext.BOOKSTORE;
        this.storePage = StorePage.StoreFront;
    }

    public RightPanelContext(final StorefrontContext storefrontContext)
    {
        this.storefrontContext = storefrontContext;
        this.storePage = StorePage.StoreFront;
    }

    public RightPanelContext(final StorefrontContext storefrontContext, final StorePage storePage)
    {
        this.storefrontContext = storefrontContext;
        this.storePage = storePage;
    }

    public RightPanelContext(
        final StorefrontContext storefrontContext,
        final String storePageString,
        final String storePageTag)
        throws UnexpectedStorePageException
    {
        if (storefrontContext == null)
        {
            throw new NullPointerException("storefrontContext == null");
        }

        this.storefrontContext = storefrontContext;

        // An unknown or null page name makes getPage throw UnexpectedStorePageException, which
        // aborts construction.
        final StorePage storePage = StorePage.getPage(storePageString);
        this.storePage = storePage;

        if (storePageTag != null)
        {
            this.storePageTag = storePageTag;
        }
    }

    @Override
    public boolean equals(final Object other)
    {
        boolean result = false;

        if (other instanceof RightPanelContext)
        {
            final RightPanelContext that = (RightPanelContext) other;
            result = this.storefrontContext.equals(that.storefrontContext) && this.storePage.equals(that.storePage);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Shifting left by 5 multiplies the context hash by 32 before the page hash is added; it
        // uses the same two fields as equals, so equal contexts get equal hashes.
        return (this.storefrontContext.hashCode() << 5) + this.storePage.hashCode();
    }

    public StorefrontContext getStorefrontContext()
    {
        return storefrontContext;
    }

    public StorePage getStorePage()
    {
        return storePage;
    }

    public String getStorePageTag()
    {
        return storePageTag;
    }

    /**
     * The page part is the enum constant name lowercased, so a Detail page yields the lowercased
     * short name followed by "_detail".
     */
    public String getRefTagComponent()
    {
        // storefront short name and store page, lower-cased and joined by an underscore
        final String refTagComponent = storefrontContext.getShortName().toLowerCase() + "_" +
              storePage.toString().toLowerCase();

        return refTagComponent;
    }
}
