/*
 * Builds the URI for completion requests from a top-level domain. createUriValues maps the domain
 * to a Marketplace constant, falling back to COM when the domain is null or unknown, and derives
 * the host and the marketplace id. createUriBuilder then sets the fixed scheme and path and adds
 * the mkt and method parameters. Callers append their own parameters and turn the builder into a
 * string.
 */
package com.amazon.kindlestore.server;

import android.net.Uri;

/**
 * This class takes all the default values, and given a marketplace code, builds the URI for fetching completion data from the
 * server. The domain parameter is for setting the marketplace as determined from the SWATWebview.getLastURLStarted().
 */
public class CompletionUri
{
	/**
	 * Holds the derived authority and marketplace id; the constructor rejects null for either, so
	 * the builder is never given a null host or mkt value.
	 */
	static class UriValues
	{
		private final String authority;
		private final String marketplaceId;
		
		public UriValues(final String authority, final String marketplaceId)
		{
			if (authority == null)
			{
				throw new IllegalArgumentException("authority cannot be null");
			}
			
			if (marketplaceId == null)
			{
				throw new IllegalArgumentException("marketplaceId cannot be null");
			}
			
			this.authority = authority;
			this.marketplaceId = marketplaceId;
		}
		
		public String getAuthority()
		{
			return authority;
		}
		
		public String getMarketplaceId()
		{
			return marketplaceId;
		}
	}

    private static final String DEFAULT_SCHEME = "https";
    private static final String AUTHORITY_PREFIX = "completion.amazon.";
    private static final String MARKETPLACE_QUERY_PARAMETER = "mkt";
    private static final String COMPLETION_QUERY_PATH = "/search/complete";
    private static final String METHOD_QUERY_PARAMETER = "method";

    private static final Marketplace DEFAULT_MARKETPLACE = Marketplace.COM;

    /**
     * The constant names match a dotted domain once it is upper-cased and its dots are turned into
     * underscores. Several marketplaces share a completion TLD, so only the id tells them apart in
     * the mkt parameter.
     */
    private enum Marketplace
    {
        COM(1, "com"), CO_UK(3, "co.uk"), DE(4, "co.uk"), FR(5, "co.uk"),
        ES(44551, "co.uk"), IN(44571, "co.uk"), IT(35691, "co.uk"), CO_JP(6, "co.jp"),
        CA(7, "com"), CN(3240, "cn"), COM_BR(526970, "com"), COM_MX(771770, "com");

        private final int id;
        private final String completionTld;

        Marketplace(final int id, final String completionTld)
        {
            this.id = id;
            this.completionTld = completionTld;
        }
        
        public int getId()
        {
        	return id; 
        }
        
        public String getCompletionTld()
        {
        	return completionTld;
        }
    }
    
    public static Uri.Builder createUriBuilder(final String tld)
    {
    	final UriValues uriValues = createUriValues(tld);
    	
    	final Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.authority(uriValues.getAuthority());
        uriBuilder.scheme(DEFAULT_SCHEME);
        uriBuilder.path(COMPLETION_QUERY_PATH);
        uriBuilder.appendQueryParameter(MARKETPLACE_QUERY_PARAMETER, uriValues.getMarketplaceId());
        uriBuilder.appendQueryParameter(METHOD_QUERY_PARAMETER, "completion");
        
        return uriBuilder;
    }
    
    static UriValues createUriValues(final String tld)
    {
    	String completionTld = DEFAULT_MARKETPLACE.getCompletionTld();
        int marketplaceId = DEFAULT_MARKETPLACE.getId();

        if (tld != null)
        {
        	// For example "co.uk" becomes "CO_UK" and "com.br" becomes "COM_BR".
        	final String marketplaceKey = tld.replaceAll("\\.", "_").toUpperCase();

            try
            {
                // For "de" this gives DE, so the host suffix is "co.uk" and mkt is "4"; an
                // unmatched key such as "COM_AU" throws, which leaves COM with id 1 in place.
                final Marketplace marketplace = Marketplace.valueOf(marketplaceKey);
                
                completionTld = marketplace.getCompletionTld();
                marketplaceId = marketplace.getId();
            }
            catch (IllegalArgumentException e)
            {
                // unknown marketplace: keep the defaults
            }
        }

        final String authority = AUTHORITY_PREFIX + completionTld;

        final UriValues uriValues = new UriValues(authority, String.valueOf(marketplaceId));
        
        return uriValues;
    }
    
    public static String uriBuilderToString(final Uri.Builder uriBuilder)
    {
    	return uriBuilder.toString();
    }
}
