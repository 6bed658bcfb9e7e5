/*
 * Wraps one nav panel fetch as a Callable so it can run on an executor, holding the slot,
 * storefronts, locales and the ExternalServiceDAO to call; the arrays are kept by reference.
 */
package com.amazon.kindlestore.navpanel;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.server.ExternalServiceDAO;
import com.amazon.kindlestore.server.NavPanelDataFetchException;

import java.util.Locale;
import java.util.concurrent.Callable;

public class NavPanelRequest implements Callable<NavPanelResponse> {

    private final String slotName;
	private final StorefrontContext[] storeType;
	private final Locale[] locale;
    private final ExternalServiceDAO dao;

    public NavPanelRequest(String slotName, StorefrontContext[] types, Locale[] locale, ExternalServiceDAO dao) {
        this.slotName = slotName;
    	this.storeType = types;
		this.locale = locale;
        this.dao = dao;
    }

	@Override
	public NavPanelResponse call() throws NavPanelDataFetchException {
        // Any NavPanelDataFetchException propagates; under an ExecutorService, Future.get reports
        // it wrapped in ExecutionException.
        return dao.getNavPanelCampaignData(slotName, storeType, locale);
	}
}
