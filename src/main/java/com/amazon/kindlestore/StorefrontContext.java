package com.amazon.kindlestore;

import android.os.Build;

import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.webapp.SWATLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Each store carries a lookup value, a search alias, a device-controls package name and a short
 * name.
 */
public enum StorefrontContext {

	// Enum values - Identification and Fields
	NEWSSTAND("periodicals", "digital-magazines", "NEWSSTAND", "News"),
	BOOKSTORE("ebooks", "digital-text", "BOOKS", "Books");

	private final String value;
	private final String searchAlias;
	private final String deviceControlsPkgName;
	private final String legacyDeviceControlsPkgName;
	private final String shortName;

	// Used to look up a StorefrontContext by its value.
	private static final Map<String, StorefrontContext> storefrontContexts;
	
	
	private static final String LOG_TAG = "SWAT-SFCX";

	static {
		// by default, enums cannot access their own static values from the constructor
		Map<String, StorefrontContext> tempStorefrontContexts = new HashMap<String, StorefrontContext>();
		tempStorefrontContexts.put(BOOKSTORE.getValue(), BOOKSTORE);
		tempStorefrontContexts.put(NEWSSTAND.getValue(), NEWSSTAND);
		// Wrapped read-only so fromContext lookups cannot change after class initialization.
		storefrontContexts = Collections.unmodifiableMap(tempStorefrontContexts);
	}

	StorefrontContext(String value, String searchAlias, String deviceControlsPkgName, String shortName) {
		this.value = value;
		this.searchAlias = searchAlias;
		// From KitKat on, "_STORE" is appended, so BOOKS becomes BOOKS_STORE. The plain name is
		// kept as the legacy one.
		this.deviceControlsPkgName = getDeviceControlPkgName(deviceControlsPkgName);
		this.legacyDeviceControlsPkgName = deviceControlsPkgName;
		this.shortName = shortName;
	}

	private static String getDeviceControlPkgName(String deviceControlsPkgName) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		       ? deviceControlsPkgName + "_STORE"
		       : deviceControlsPkgName;
	}

	/**
	 * Get the store target name, which is the legacy device controls
	 * package name.
	 */
	public String getStoreTargetName() 
	{
		// Always the name without the "_STORE" suffix, on every OS version.
		return this.legacyDeviceControlsPkgName;
	}

	public String getValue() {
		return this.value;
	}

	public String getSearchAlias() {
		return this.searchAlias;
	}

	public static StorefrontContext fromUrlType(String urlType) 
	throws KindleStoreUrlGenerationException 
	{
		StorefrontContext sfx;
		try {
			// Matches constant names case-sensitively, so "BOOKSTORE" works and "bookstore"
			// throws. Any failure, null included, becomes KindleStoreUrlGenerationException.
			sfx = Enum.valueOf(StorefrontContext.class, urlType);
		} catch (Exception e) {
			// Report unknown url types as a url generation failure.
			throw new KindleStoreUrlGenerationException(urlType, e);
		}
		return sfx;
	}
	
	/**
	 * Provide a StorefrontContext from the reader bookType.
	 */
	public static StorefrontContext fromReaderBookType(int bookType) 
	throws KindleStoreUrlGenerationException 
	{
		StorefrontContext ctx;
		// Reader types 0 and 1 map to BOOKSTORE and 2 and 3 to NEWSSTAND; anything else throws.
		switch (bookType) 
		{
		case 0:
		case 1:
			ctx = BOOKSTORE;
			break;
		case 2:
		case 3:
			ctx = NEWSSTAND;
			break;
		default:
			throw new KindleStoreUrlGenerationException("Unrecognized \"Reader\" bookType: " + bookType);
		}
		
		return ctx;
	}
	
	/**
	 * Provide a StorefrontContext from the CMS bookType.
	 */
	public static StorefrontContext fromMltBookType(String bookType) 
	throws KindleStoreUrlGenerationException 
	{
		StorefrontContext ctx;
		// The primary "recognized" bookTypes.
		if (bookType.matches(".*book")) 
		{
			// matches needs the whole string to match. Any value ending in "book" gives BOOKSTORE,
			// and only the exact "periodical" gives NEWSSTAND. bookType must be non-null.
			ctx = BOOKSTORE;
		}
		else if ( bookType.matches("periodical") )
		{
			ctx =  NEWSSTAND;
		}
		else
		{
			throw new KindleStoreUrlGenerationException("Unrecognized \"CMS\" bookType: " + bookType);
		}
		
		
		return ctx;
	}
	
	/**
	 * Provide a StorefrontContext from the action type of the prime push notification.
	 * 
	 * @param primeAction Prime action to get Storefront context from
	 * @return Storefront context if known, null otherwise
	 */
	@CheckForNull
	public static StorefrontContext fromPrimeAction(String primeAction)
	{
		StorefrontContext ctx;
		// Checked in this order, so an action containing both "book" and "news" gives BOOKSTORE.
		// primeAction must be non-null.
		if( primeAction.contains( "book" ))
		{
			ctx = BOOKSTORE;
		}
		else if( primeAction.contains( "news" ))
		{
			ctx = NEWSSTAND;
		}
		else
		{
			ctx = null;
			SWATLog.w(LOG_TAG, "Unrecognized prime action: " + primeAction );
		}

		return ctx;
	}
	
	/**
	 * Provide a StorefrontContext from a search alias.
	 * 
	 * @return Storefront context if known, null otherwise
	 */
	@CheckForNull
	public static StorefrontContext fromSearchAlias(String searchAlias)
	{
		StorefrontContext ctx = null;
		// "digital-magazines" and "digital-newsstand" both map to NEWSSTAND. Anything else, null
		// included, is logged and returns null.
		if ("digital-text".equals(searchAlias)) {
			ctx = BOOKSTORE;
		}
		else if ("digital-magazines".equals(searchAlias)) {
			ctx =  NEWSSTAND;
		}
		else if ("digital-newsstand".equals(searchAlias)) {
			ctx =  NEWSSTAND;
		}
		else {
			SWATLog.w( LOG_TAG, String.format("Unrecognized search alias %s", searchAlias) );
		}

		return ctx;
	}

	@CheckForNull
	public static String toLauncherType(String context)
	{
		String launcherType = null;
		// Compares against constant names, so "BOOKSTORE" gives "BOOKS". A value such as "ebooks"
		// gives null.
		if (BOOKSTORE.toString().equals(context)){
			launcherType = "BOOKS";
		}
		else if (NEWSSTAND.toString().equals(context)){
			launcherType = "NEWSSTAND";
		}
		return launcherType;
	}

	/**
	 * Returns the short name of the StorefrontContext.
	 */
	public String getShortName() 
	{
		return shortName;
	}

	/**
	 * @return A StorefrontContext from a stored value
	 * @param storefrontContext
	 */
	public static StorefrontContext fromContext(String storefrontContext) {

		// Looks up by value ("ebooks" or "periodicals"), not by constant name. An unknown or null
		// value gives null.
		return storefrontContexts.get(storefrontContext);
	}

	public String getDeviceControlsPkgName()
	{
		return deviceControlsPkgName;
	}
	
	public String getLegacyDeviceControlsPkgName()
	{
		return legacyDeviceControlsPkgName;
	}
}
