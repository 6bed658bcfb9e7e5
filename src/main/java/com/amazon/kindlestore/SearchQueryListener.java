/*
 * Turns a header-bar search submit into a "headerbar.search" native event carrying the trimmed
 * typed text and the chosen query as JSON. A null query sends nothing, and clearing the query does
 * nothing.
 */
package com.amazon.kindlestore;

import amazon.widget.AutoCompleteSearchView;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.utils.JacksonUtil;

public class SearchQueryListener implements AutoCompleteSearchView.QueryListener
{
	
	private static final String HEADERBAR_SEARCH_EVENT = "headerbar.search";
	
	private final static String LOG_TAG = "SWAT-SearchQuery";

	@Override
	public void onQuerySubmit(String searchQuery, String selectedSuggestion, int suggestionId) {
		if (searchQuery != null)
		{
			searchQuery = searchQuery.trim();
			SWATLog.d(LOG_TAG, String.format("onQueryTextSubmit received. Search query was %s, selected suggestion was %s", searchQuery, selectedSuggestion));
			// The selected suggestion text
			// should be null if the search query was submitted.
			String query = selectedSuggestion == null? searchQuery : selectedSuggestion;
			// The selected suggestion, which is not trimmed, wins over the typed text: typing "
			// kindle " and picking "kindle paperwhite" sends prefix "kindle" and query "kindle
			// paperwhite"; with no pick both are "kindle".
			SearchQueryEvent searchQueryEvent = 
					new SearchQueryEvent(searchQuery, query);
			NativeHost.getInstance().triggerNativeEvent(HEADERBAR_SEARCH_EVENT, JacksonUtil.writeObjectToJsonString(searchQueryEvent));
		}
	}

	@Override
	public void onQueryClear() {
		
	}

}
