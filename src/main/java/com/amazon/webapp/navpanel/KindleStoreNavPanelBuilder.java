package com.amazon.webapp.navpanel;

import android.net.Uri;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.kindle.cms.api.ActionItem;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.navpanel.NavPanelContainer;
import com.amazon.kindlestore.navpanel.NavPanelGroup;
import com.amazon.kindlestore.navpanel.NavPanelGroupItem;
import com.amazon.kindlestore.navpanel.NavPanelResponse;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.exception.NavPanelBuilderException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * This utility class is used to build {@link ActionItem}s for side panel using
 * the storefront backend service.
 * 
 *
 */
public class KindleStoreNavPanelBuilder
{
    // Constant strings used in this class.
    private static final String LOG_TAG = "SWAT-NavPanelBuilder";
    private static final String ERROR_REASON_NULL_DATA = "Passed in null panel data!";
    private static final String ERROR_REASON_NULL_ITEM = "Item was null skipping!";
    private static final String ERROR_REASON_NULL_GROUP_DATA = "Group data was null!";
    private static final String ERROR_REASON_LOCALE_NULL = "Locale was null";
    private static final String ERROR_REASON_NULL_GROUP_ITEM = "Group item data was null!";
    private static final String ERROR_REASON_NULL_ITEM_ID = "Item id was null!";
    private static final String ERROR_REASON_NULL_ITEM_TITLE = "Item title was null!";
    
    // Metrics keys used in this class
    private static final String BUILD_LOCALIZED_ACTION_ITEMS_TIMER_METRIC_NAME = "buildLocalizedActionItemsTimer";
    private static final String BUILD_ALL_ACTION_ITEMS_TIMER_METRIC_NAME = "buildAllActionItemsTimer";
    
    private static final String METRIC_MISSING_DEFAULT_LOCALE = "responseDataMissingDefaultLocale";
    private static final String METRIC_RESPONSE_DATA_NULL = "responseDataNull";
    private static final Locale DEFAULT_LOCALE = Locale.US;

    /**
     * Use this method to return {@link ActionItem}s for all storefronts. For example
     * side panel builders using incoming nav panel data for all storefronts will
     * want to use this method (and then further specify the side panels that will show
     * based on the contexts hung off of the ActionItems that this method will return.
     * @param deviceLocale Locale where the {@link ActionItem}s will be localized to.
     * @param storeNavPanelData Nav panel data to leverage in building the {@link ActionItem}s for 
     * all storefronts.
     * @throws NavPanelBuilderException This exception will be thrown if null panel, group
     * or item data is passed in.
     * @return Map (keyed by {@link StorefrontContext}) containing lists of {@link ActionItem}s. 
     * Note that the map will have an entry for both the bookstore and the newsstand.
     */
    public static Map<StorefrontContext, List<ActionItem>> buildLocalizedActionItems(final Locale deviceLocale, final NavPanelContainer storeNavPanelData) throws NavPanelBuilderException
    {
        // Throws MetricsNotSetupException if WebAppMetrics.setupInstance has not run, before any
        // item is built.
        MetricEvent timerEvent = WebAppMetrics.getInstance().startTimer(LOG_TAG, BUILD_LOCALIZED_ACTION_ITEMS_TIMER_METRIC_NAME);
        
        Map <StorefrontContext, List<ActionItem>> returnMap = new HashMap<StorefrontContext, List<ActionItem>>();
        
        // Both storefronts are built from the same container. If either build throws, the caller
        // gets no map and the timer is never stopped.
        returnMap.put(StorefrontContext.BOOKSTORE, buildLocalizedActionItemsForStore(deviceLocale, StorefrontContext.BOOKSTORE, storeNavPanelData));
        returnMap.put(StorefrontContext.NEWSSTAND, buildLocalizedActionItemsForStore(deviceLocale, StorefrontContext.NEWSSTAND, storeNavPanelData));
        WebAppMetrics.getInstance().stopTimer(timerEvent, BUILD_LOCALIZED_ACTION_ITEMS_TIMER_METRIC_NAME);
        
        return returnMap;
    }
    
    /**
     * Use this method if you want to just convert the passed in storeNavPanelData to
     * {@link ActionItem}s for just the {@link StorefrontContext} specified by storeContext. For example,
     * a side panel builder used by reading surfaces will want to build {@link ActionItem}s for the 
     * currently open reading context.
     * @param deviceLocale Locale where the {@link ActionItem}s will be localized to.
     * @param storeContext {@link StorefrontContext} where the nav panel data will be scoped to.
     * @param storeNavPanelData Nav panel data to leverage in building the {@link ActionItem}s
     * @throws NavPanelBuilderException This exception will be thrown if null panel, group
     * or item data is passed in.
     * @return {@link ActionItem} list built using passed in device locale and passed in nav panel data leveraging
     * the passed in store context. Note that the list will never be null.
     */
    public static List<ActionItem> buildLocalizedActionItemsForStore(final Locale deviceLocale, final StorefrontContext storeContext, final NavPanelContainer storeNavPanelData) throws NavPanelBuilderException
    {
        // Converted before validation. A null locale gives a null string, which is passed into
        // every SortableName.
        final String deviceLocaleStr = getConvertedCMSLocale(deviceLocale);
        List<ActionItem> returnActionItems = new LinkedList<ActionItem>();
        
        // First validate the incoming data
        if (storeNavPanelData == null)
        {
            SWATLog.e(LOG_TAG, ERROR_REASON_NULL_DATA);
            throw new NavPanelBuilderException(ERROR_REASON_NULL_DATA);
        }
        
        // Now grab the group data
        NavPanelGroup [] groupDataArray = storeNavPanelData.getGroupsForStoreType(storeContext);
        // Only a null group array throws. An empty array yields an empty list.
        if (groupDataArray == null)
        {
            SWATLog.e(LOG_TAG, ERROR_REASON_NULL_GROUP_DATA);
            throw new NavPanelBuilderException(ERROR_REASON_NULL_GROUP_DATA);
        }
        
        // For each set of group data build side panel items based on incoming rules
        String cmsContext = KindleStoreNavPanelContexts.getNavPanelContext(storeContext.getValue());
        
        for (NavPanelGroup groupData : groupDataArray)
        {
            final NavPanelGroupItem [] groupItemArray = groupData.getGroupItems();
            if (groupItemArray == null)
            {
                SWATLog.e(LOG_TAG, ERROR_REASON_NULL_GROUP_ITEM);
                throw new NavPanelBuilderException(ERROR_REASON_NULL_GROUP_ITEM);
            }
            
            final String groupName = groupData.getGroupName();
            final int groupPriority = groupData.getGroupPriority();
            
            // For example, context "tablet_side_panel_books" and group "Fiction" give
            // "tablet_side_panel_books/Fiction". Every item in the group uses this id as its
            // parent, which ties it to the title row.
            final String groupId = String.format("%s/%s", cmsContext, groupName);
            
            // Add the title item
            returnActionItems.add(
                new ActionItem(
                    groupId, 
                    new SortableName(groupName, groupName.toUpperCase(), deviceLocaleStr), 
                    cmsContext, 
                    null, 
                    Uri.EMPTY, 
                    groupPriority, 
                    "-"));
            
            for(int i = 0; i < groupItemArray.length; i++)
            {
                NavPanelGroupItem groupItemData = groupItemArray[i];
                // Null items are skipped rather than thrown. The index still advances, so later
                // items keep their array position as their order, leaving a gap.
                if (groupItemData == null)
                {
                    SWATLog.w(LOG_TAG, ERROR_REASON_NULL_ITEM);
                    continue;
                }

                final String id = groupItemData.getId();
                final String itemName = groupItemData.getTitle();
                
                // A null id aborts the whole build. Items already collected for this storefront
                // are discarded with the list.
                if (id == null)
                {
                    SWATLog.e(LOG_TAG, ERROR_REASON_NULL_ITEM_ID);
                    throw new NavPanelBuilderException(ERROR_REASON_NULL_ITEM_ID);
                }

                // A null title aborts the build the same way.
                if (itemName == null)
                {
                    SWATLog.e(LOG_TAG, ERROR_REASON_NULL_ITEM_TITLE);
                    throw new NavPanelBuilderException(ERROR_REASON_NULL_ITEM_TITLE);
                }
                
                returnActionItems.add(
                    new ActionItem(
                        groupItemData.getId(),
                        new SortableName(itemName, itemName.toUpperCase(), deviceLocaleStr), 
                        cmsContext,
                        groupId,
                        groupItemData.getImgUri(), 
                        i, 
                        "-"));
            }
        }
        
        return returnActionItems;
    }
    
    /**
     * Builds the side panel {@link ActionItem}s for all storefronts from the received
     * {@link NavPanelResponse}, using the device locale (or the default locale as a fallback).
     * @param storeNavPanelData Side panel data object that will be traversed to build {@link ActionItem}s
     * @throws NavPanelBuilderException This method will throw on null panel, group or item data.
     * @return Map (keyed by {@link StorefrontContext}) containing lists of {@link ActionItem}s. 
     * Note that the map will have an entry for both the bookstore and the newsstand. However, if no {@link ActionItem}s
     * could be found for a particular storefront that {@link StorefrontContext} will have an empty list of {@link ActionItem}s
     * stored off of it (to facilitate life for the map consumer).
     */
    public static Map<StorefrontContext, List<ActionItem>> buildActionItems(final NavPanelResponse storeNavPanelData) throws NavPanelBuilderException
    {
        Map <StorefrontContext, List<ActionItem>> returnMap = new HashMap<StorefrontContext, List<ActionItem>>();
        
        // The timer starts after the map is allocated and covers only the two per-store builds.
        MetricEvent timerEvent = WebAppMetrics.getInstance().startTimer(LOG_TAG, BUILD_ALL_ACTION_ITEMS_TIMER_METRIC_NAME);
        returnMap.put(StorefrontContext.BOOKSTORE, buildActionItemsForStore(StorefrontContext.BOOKSTORE, storeNavPanelData));
        returnMap.put(StorefrontContext.NEWSSTAND, buildActionItemsForStore(StorefrontContext.NEWSSTAND, storeNavPanelData));
        WebAppMetrics.getInstance().stopTimer(timerEvent, BUILD_ALL_ACTION_ITEMS_TIMER_METRIC_NAME);
        
        return returnMap;
    }

    /**
     * Builds the side panel action items for a single storefront. This will
     * involve a look up of the current device's locale and use the incoming storeContext to build side panel 
     * action items.
     * @param storeContext Storefront context to be used in building the side panel.
     * @param storeNavPanelData Nav panel data to be used to build side panel.
     * @throws NavPanelBuilderException This method will throw on null panel, group or item data.
     * @return List of ActionItems built from the incoming panel data and the device locale.
     * Note that the list will never be null. If neither the device locale nor the default locale
     * has data, the list returned from this method will be empty.
     */
    public static List<ActionItem> buildActionItemsForStore(final StorefrontContext storeContext, final NavPanelResponse storeNavPanelData) throws NavPanelBuilderException
    {
        List<ActionItem> returnActionItems = new LinkedList<ActionItem>();
        // Read on every call, so a locale change takes effect on the next build.
        final Locale deviceLocale = Locale.getDefault();
        
        if (storeNavPanelData == null)
        {
            SWATLog.e(LOG_TAG, ERROR_REASON_NULL_DATA);
            throw new NavPanelBuilderException(ERROR_REASON_NULL_DATA);
        }

        // Start transaction with Device Locale
        NavPanelContainer localizedNavPanelData = storeNavPanelData.getLocale(deviceLocale);
        
        // If null then retry with default locale
        if (localizedNavPanelData == null)
        {
        	// The US fallback is used only when the device locale has no entry at all, not when
        	// its entry has no groups.
        	localizedNavPanelData = storeNavPanelData.getLocale(DEFAULT_LOCALE);
        	
        	// If null, send event metrics 
        	if (localizedNavPanelData != null){
        		returnActionItems.addAll(buildLocalizedActionItemsForStore(DEFAULT_LOCALE, storeContext, localizedNavPanelData));
        	} else {
        		SWATLog.e(LOG_TAG, String.format("NavPanelResponse is missing an entry for device locale: %s and default locale: %s", deviceLocale.toString(), DEFAULT_LOCALE.toString()));
        		// Having neither locale yields an empty list and a counter, not an exception. A
        		// null response, by contrast, throws above.
        		WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, METRIC_MISSING_DEFAULT_LOCALE);
        	}
        } else {
        	returnActionItems.addAll(buildLocalizedActionItemsForStore(deviceLocale, storeContext, localizedNavPanelData));
        }
        
        return returnActionItems;
    }
    
    /**
     * Helper method that will fetch the device's default {@link Locale} and return a String object
     * containing the CMS specific Locale identifier
     * @return The CMS specific Locale string equivalent of the current device locale. For example,
     * _ becomes -
     */
    private static String getDeviceCMSLocale()
    {
        final Locale deviceLocale = Locale.getDefault();
        
        return getConvertedCMSLocale(deviceLocale);
    }
    
    /**
     * Helper method that will convert the passed in locale to the CMS string object equivalent
     * @param toConvertLocale Locale to convert to CMS string identifier
     * @return CMS String identifier for the passed in locale. Note that this method will return null if null locale is passed in.
     */
    private static String getConvertedCMSLocale(final Locale toConvertLocale)
    {
        if (toConvertLocale == null)
        {
            return null;
        }
        final String deviceLocaleStr = toConvertLocale.toString();
        
        // For example, Locale("en", "US") gives "en_US", which becomes "en-US".
        return deviceLocaleStr.replace('_', '-');
    }
}
