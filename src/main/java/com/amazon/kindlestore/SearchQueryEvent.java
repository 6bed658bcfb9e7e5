/*
 * Immutable pair that SearchQueryListener fills with the trimmed typed text and the submitted
 * query before sending it as JSON.
 */
package com.amazon.kindlestore;

public class SearchQueryEvent {
	
	private final String searchPrefix;
	private final String query;
	
	public SearchQueryEvent(String searchPrefix, String query)
	{
		this.searchPrefix = searchPrefix;
		this.query = query;
	}

	public String getSearchPrefix() {
		return searchPrefix;
	}

	public String getQuery() {
		return query;
	}
	

}
