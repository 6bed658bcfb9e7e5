package com.amazon.kindlestore;

import amazon.widget.AutoCompleteSearchView;

import android.content.Context;

import com.amazon.kindlestore.server.CompletionDAO;

import java.util.List;

/**
 * Provide suggested queries from the web service.
 * 
 *
 */
public class SearchSuggestionProvider implements AutoCompleteSearchView.SuggestionProvider {
	
	private final static String COMPLETION_CLIENT_CODE = "kcpstore";
	private final static String LOG_TAG = "SWAT-SearchSuggestion";
	private final StorefrontContext storefrontContext;
	private final Context context;
	
	
	/**
	 * Both arguments are checked here so getSuggestions can use them without null checks.
	 */
	public SearchSuggestionProvider(Context context, StorefrontContext storefrontContext)
	{
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		this.context = context;
		// Detail and other destinations have no storefront context; like the header bar, they
		// use the bookstore.
		this.storefrontContext = storefrontContext == null ? StorefrontContext.BOOKSTORE : storefrontContext;
	}

	/**
	 * Get inline search suggestions for the query within
	 * the storefront's search alias.
	 */
	@Override
	public List<String> getSuggestions(String query) {
		// The DAO is fetched through getInstance on every call with COMPLETION_CLIENT_CODE.
		// Suggestions are limited to this storefront's search alias.
		CompletionDAO completionDAO = CompletionDAO.getInstance(this.context, COMPLETION_CLIENT_CODE);
		  return completionDAO.getInlineSearchSuggestions(query, this.storefrontContext.getSearchAlias());
	}

}
