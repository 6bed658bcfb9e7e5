package com.amazon.kindlestore.eventbus.events;

/**
 * Event carrying fetched HeroWidget campaign data together with the storefront context it belongs to.
 *
 * @param T
 *      HeroWidget campaign data
 * @param Y
 *      storefront context of the campaign
 */
public class FetchedHeroWidgetCampaignData<T, Y> {

    private final T heroWidgetData;
    private final Y storefrontContext;
    /**
     * Nothing in this class reads the flag; it only travels with the data to subscribers.
     */
    private final boolean isProcessLifeCycleDependant;

    public FetchedHeroWidgetCampaignData(T heroWidgetData, Y storefrontContext, boolean isProcessLifeCycleDependant) {
        this.heroWidgetData = heroWidgetData;
        this.storefrontContext = storefrontContext;
        this.isProcessLifeCycleDependant = isProcessLifeCycleDependant;
    }

    public T getHeroWidgetData() {
        return heroWidgetData;
    }

    public Y getStorefrontContext() {
        return storefrontContext;
    }

    public boolean getIsProcessLifeCycleDependant() {
        return isProcessLifeCycleDependant;
    }
}
