package com.amazon.webapp.navpanel;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps storefront context values to the names of the CMS side panel contexts.
 */
public class KindleStoreNavPanelContexts {

	private static final Map<String, String> actionContexts;
	private static final String LOG_TAG = "SWAT-KS-NPContexts";
	
	// Static initializer block.
	// Populate map with storefront context values mapped to the CMS side panel contexts to show.

	static {
        Map<String, String> ctxs = new HashMap<String, String>();
        ctxs.put(StorefrontContext.BOOKSTORE.getValue(), "tablet_side_panel_books");
        ctxs.put(StorefrontContext.NEWSSTAND.getValue(), "tablet_side_panel_newsstand");
        // The map is read-only after static initialisation, so concurrent lookups need no locking.
        actionContexts = Collections.unmodifiableMap(ctxs);
   
	}

	/**
	 * 
	 * @param storefrontContext - The storefront context of the current view.
	 * @return the CMS side panel context associated with the input storefront context. 
	 * Will default to the bookstore if the storefrontContext is not recognized or is null.
	 */
	public static String getNavPanelContext(String storefrontContext) {

		String actionContext = actionContexts.get(storefrontContext);
		if (actionContext == null){
			SWATLog.e(LOG_TAG, String.format("Storefront context '%s' did not match newsstand ('%s') or bookstore ('%s') enum, Unable to determine correct nav panel to show, assuming Books", storefrontContext, StorefrontContext.NEWSSTAND.getValue(), StorefrontContext.BOOKSTORE.getValue()));
			// The recursion ends after one step because the bookstore key is always present. A
			// null input also lands here, since HashMap accepts null lookups.
			actionContext = getNavPanelContext(StorefrontContext.BOOKSTORE.getValue());
		}
		return actionContext;
	}

}
