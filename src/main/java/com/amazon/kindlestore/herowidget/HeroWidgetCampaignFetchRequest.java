package com.amazon.kindlestore.herowidget;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.server.ExternalServiceDAO;
import com.amazon.kindlestore.server.campaigns.CampaignData;

import java.util.concurrent.Callable;

/**
 * Task that processes the HeroWidget data fetch request.
 * It uses the given DAO to fetch the HeroWidget campaign data for a store type.
 */
public class HeroWidgetCampaignFetchRequest implements Callable<CampaignData> {

    private final StorefrontContext storeType;
    private final ExternalServiceDAO dao;

    public HeroWidgetCampaignFetchRequest(StorefrontContext storeType,
            ExternalServiceDAO dao) {
        this.storeType = storeType;
        this.dao = dao;
    }

    /**
     * Runs synchronously on whichever thread executes the Callable. The store type is fixed at
     * construction, so one request fetches one storefront's campaign.
     */
    @Override
    public CampaignData call() throws HeroWidgetException {
        return dao.getHeroWidgetCampaignData(storeType);
    }
}
