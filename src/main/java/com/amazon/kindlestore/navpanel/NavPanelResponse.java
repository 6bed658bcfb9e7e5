package com.amazon.kindlestore.navpanel;

import com.amazon.kindlestore.server.BaseExternalServiceResponse;
import com.amazon.webapp.SWATLog;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Model represents navigation panel drawer data.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavPanelResponse extends
		BaseExternalServiceResponse<Locale, NavPanelContainer> {

	private static final String LOG_TAG = "SWAT-NavPanelResponse";

	/**
	 * Fallback when the device locale has no entry in data.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.US;

	public NavPanelResponse() {
		// All fields are null, so every locale getter returns null.
		this(null, null, null);
	}

	/**
	 * Jackson builds instances through this constructor. Absent properties arrive as null, and
	 * unknown ones are ignored by the class annotation.
	 */
	@JsonCreator
	public NavPanelResponse(
			@JsonProperty("requestParams") Map<String, String> requestParams,
			@JsonProperty("data") Map<Locale, NavPanelContainer> data,
			@JsonProperty("error") Map<String, String> error) {

		this.requestParams = requestParams;
		this.data = data;
		this.error = error;
	}

	/**
	 * Gets the navigation panel groups corresponding to a locale.
	 * 
	 * @param locale
	 *            The locale to request the nav panel for.
	 * @return The {@link NavPanelContainer} that has all the groups that go into
	 *         the navigation panel. May be null.
	 */
	@JsonIgnore
	public @CheckForNull NavPanelContainer getLocale(Locale locale) {
		// Needs an exact Locale match, so an en_US key does not answer a plain "en" lookup.
		return (data != null) ? data.get(locale) : null;
	}

	/**
	 * Gets a map of all available locales in this response.
	 * 
	 * @return A map of locales to their containers.
	 */
	@JsonIgnore
	public Map<Locale, NavPanelContainer> getAllLocales() {
		// Null when the response carried no data.
		return data;
	}
	
	/**
	 * Gets the {@link NavPanelContainer} object that corresponds to the current 
	 * locale that the user is in. If no container exists for the current locale, it will 
	 * default to Locale.US, and therefore may be null.
	 * 
	 * @return a {@link NavPanelContainer} that maps to the current user's locale, or the 
	 * default one in case a better one isn't available.
	 */
	@JsonIgnore
	public @CheckForNull NavPanelContainer getCurrentLocale() {
		if (data == null) {
			return null;
		}
		// Read on every call, unlike the DAO's captured locale, so a locale change takes effect
		// here at once.
		final Locale locale = Locale.getDefault();
		
		NavPanelContainer container = data.get(locale);
		SWATLog.i(LOG_TAG, "Current locale is " + locale);
		
		if (container == null) {
			SWATLog.i(LOG_TAG, "Current locale not available, falling back to English US: " + DEFAULT_LOCALE);
			// Still null if the US entry is absent too.
			container = data.get(DEFAULT_LOCALE);
		}
		
		return container;
	}

	@Override
	public String toString() {
		// The count is the number of locales, not groups or items.
		return (data != null) ? String.format("[NavPanelResponse], %d items, [%s]", data.size(), super.toString()) : super.toString();
	}
}
