package com.amazon.swat.server;

import android.content.Context;

/**
 * Contains code that is shared among JSON fetching tasks.
 * 
 */
public class LoadJsonTask implements Runnable {
	/**
	 * Stays null until run completes, and remains null if the request fails. Subclasses read it
	 * after super.run().
	 */
	protected String result = null;
	private final String urlString;
	private final boolean xCookiesRequired;
	protected final String logTag;
	
	private final Context context;

	/**
	 * Initializes the class with the required fields for fetching the URL.
	 * 
	 * @param context
	 * @param urlString The URL to fetch.
	 * @param xCookiesRequired Boolean value indicating whether or not
	 * X cookies are required for the request.
	 * @param logTag The log tag to use when making logs.
	 */
	public LoadJsonTask(Context context,
			String urlString,
			boolean xCookiesRequired,
			String logTag) {
		this.context = context;
		this.logTag = logTag;
		this.urlString = urlString;
		this.xCookiesRequired = xCookiesRequired;
	}

	/**
	 * Fetches the JSON represented by the URL specified in the construtor.
	 */
	@Override
	public void run() {
		// The fetch runs synchronously on the calling thread.
		RequestHelper.HTTPContent response = RequestHelper.getRawHTTPResponse(context, urlString, xCookiesRequired, logTag);

		if (response != null) {
			result = response.getBody();
		}
	}

	/**
	 * Returns null before run or after a failed request, and an empty string for a successful
	 * empty body.
	 */
	public String getData() {
		return result;
	}
}
