package com.amazon.kindlestore.server.campaigns;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A model representing the data needed by the campaign adapter.  This is a
 * collection of non-System Specific groups and the item objects needed to
 * fill their data.
 *
 */
public class CampaignData implements Serializable
{
    /**
     * How long to cache this data.
     */
    @SuppressWarnings("unused")
    private int TTL = 0;

    /**
     * Error details
     */
    private Map<String,String> error;

    /**
     * Only written by parsing; no method here reads it.
     */
    private Map<String,String> requestParams;

    /**
     * The url to the badge to display for prime users.
     */
    private String primeBadgeUrl;

    /**
     * All the groups with data.
     */
    private List<Group> data = new ArrayList<Group>();

    /**
     * Add a new group to the list of titles.
     *
     * @param title The new bundle title
     */
    public Group addGroup(final String title) {
        // Groups are appended, so a group's index for the getters below follows the parsed groups
        // and then the order of addGroup calls.
        Group newGroup = new Group(title);
        data.add(newGroup);
        return newGroup;
    }

    /**
     * @return The url to the prime badge
     */
    public String getPrimeBadgeUrl() {
        return primeBadgeUrl;
    }

    /**
     * Every indexed getter below uses List.get, so an out-of-range group or item index throws
     * IndexOutOfBoundsException; check size() and groupSize(group) first.
     */
    public String getGroupTitle(int group) {
        return data.get(group).getTitle();
    }

    public int getGroupTitleSize(int group) {
        return data.get(group).getTitleSize();
    }

    /**
     * Never null: Group returns an unmodifiable map, empty when no destination was set.
     */
    public Map<String, String> getGroupOnClickDestination(int group) {
        return data.get(group).getDestination();
    }

    public String getAsin(int group, int item) {
        return data.get(group).getItem(item).getAsin();
    }

    public String getAsinType(int group, int item) {
        return data.get(group).getItem(item).getAsinType();
    }

    public List<String> getAsinAuthors(int group, int item) {
        return data.get(group).getItem(item).getAuthors();
    }

    public String getAsinTitle(int group, int item) {
        return data.get(group).getItem(item).getTitle();
    }

    public String getUrlString(int group, int item) {
        return data.get(group).getItem(item).getCoverImageURLString();
    }

    public Drawable getCoverImage(int group, int item) {
        // Cover images are not parsed from JSON; this is null until set through Item.setCoverImage
        // or passed to addItem.
        return data.get(group).getItem(item).getCoverImage();
    }

    public int getReviewCount(int group, int item) {
        // 0 when the item has no customerReviewSummary, so a missing summary and a real zero look
        // alike.
        return data.get(group).getItem(item).getReviewCount();
    }

    public float getAverageRating(int group, int item) {
        // 0 when the item has no customerReviewSummary.
        return data.get(group).getItem(item).getAverageRating();
    }

    public String getDisplayReviewCount(int group, int item) {
        return data.get(group).getItem(item).getDisplayReviewCount();
    }

    /**
     * this is used to show that the asin is candidate for the prime badge.
     */
    public String getIsPrime(int group, int item) {
        // The raw string from the response, not a boolean; callers compare it themselves.
        return data.get(group).getItem(item).getIsPrime();
    }

    final public List<Group> getGroups() {
        // Returns the live list, not a copy; changes made through it change this model.
        return this.data;
    }

    public int size() {
        return data.size();
    }

    public int groupSize(int group) {
        return data.get(group).size();
    }

    /**
     * @return whether there was an error since it does the validation for you
     */
    public boolean hasError() {
        // Only the presence of the error map counts; an empty map still reports an error.
        return (this.error != null);
    }

    /**
     * Error code from the error object in the response
     *
     * @return the formatted error message
     */
    public String getErrorMessage() {
    	// Empty string when there is no error.
    	String formattedMsg = "";
    	
        if (hasError()) {
            // returning the formatted error code and message
        	String errCode = error.get("code");
        	String errMsg = error.get("message");

        	// Missing keys print as "null", e.g. an error map holding only code 500 gives "Error
        	// Code[500]; Error message description => null".
        	formattedMsg = String.format("Error Code[%s]; Error message description => %s", errCode, errMsg);
        }
        
        return formattedMsg;
    }

    /**
     * Model class for a Price.  These are needed to display the help
     * label and the price of a item in the ad if its a subscription.
     *
     *
     */
    public class Price implements Serializable {

        /**
         * The price with currency
         */
        private String k;

        /**
         * The price currency code: USD GBP JPY etc
         */
        private String ourPriceCurrency;

        /**
         * The price currency amount: 1.00 14.99
         */
        private float ourPriceAmount;

        /**
         * If this ASIN is one of the subscription-enabled book or newspaper
         * subscription, then return subscription price. If not the entry will
         * be null.
         */
        private String subsPricePerIssue;

        /**
         * Single issue price
         */
        private String issuePrice;

        /**
         * If this ASIN is subscription enabled and both the single issue price
         * and the subscription price are available, then this field will be
         * populated with the appropriate percentage discount.
         */
        private String formattedSubscriptionIssuePcntSavings;

        /**
         * Inner class, so every Price is tied to an enclosing CampaignData. Argument order differs
         * from field order: currency comes before k.
         */
        public Price(String ourPriceCurrency, String k,
                float ourPriceAmount, String subsPricePerIssue,
                String issuePrice, String formattedSubscriptionIssuePcntSavings) {
            super();
            this.ourPriceCurrency = ourPriceCurrency;
            this.k = k;
            this.ourPriceAmount = ourPriceAmount;
            this.subsPricePerIssue = subsPricePerIssue;
            this.issuePrice = issuePrice;
            this.formattedSubscriptionIssuePcntSavings = formattedSubscriptionIssuePcntSavings;
        }

        public String getOurPriceCurrency() {
            return ourPriceCurrency;
        }

        public String getK() {
            return k;
        }

        public float getOurPriceAmount() {
            return ourPriceAmount;
        }

        public String getSubsPricePerIssue() {
            return subsPricePerIssue;
        }

        public String getIssuePrice() {
            return issuePrice;
        }

        public String getFormattedSubscriptionIssuePcntSavings() {
            return formattedSubscriptionIssuePcntSavings;
        }
    }

    /**
     * Class used to broke down json - "customerReviewSummary": {
     */
    public class CustomerReviewSummary implements Serializable {
        /**
         * Fields absent from the JSON object keep 0.
         */
        private int reviewCount;
        private float averageRating;

        public int getReviewCount() {
            return reviewCount;
        }

        public float getAverageRating() {
            return averageRating;
        }
    }

    /**
     * Model class for a single item within the adapter.  This
     * item represents everything a single view could possible have
     * (since views are recycled) and the data is null if not used
     * for that view type.
     *
     */
    public class Item implements Serializable {
        private String asin;
        private String asinType;
        private List<String> authors;
        private String title;
        private String imgUrl;
        private CustomerReviewSummary customerReviewSummary;
        private Price price;
        private String displayReviewCount;
        private String isPrime;
        private String isAnnual;
        private String formattedIssuesPerBillingPeriod;
        /**
         * Transient: skipped by parsing and by Java serialization, so it is null after either and
         * must be set again.
         */
        private transient Drawable coverImage;

        /**
         * Constructs a new item.
         *
         * @param asin The string asin representing this item
         */
        Item(final String asin, final String asinType, final String urlString, Drawable coverImage) {
            // Fields not set here, such as authors, title, price and review data, stay null for
            // items built through addItem.
            this.asin = asin;
            this.asinType = asinType;
            imgUrl = urlString;
            this.coverImage = coverImage;
        }

        /**
         * Returns the drawable it replaced, which may be null.
         */
        public Drawable setCoverImage(Drawable dr)
        {
            Drawable oldDr = coverImage;
            coverImage = dr;
            return oldDr;
        }

        public String getAsin() {
            return asin;
        }

        public String getAsinType() {
            return asinType;
        }

        public List<String> getAuthors() {
            return authors;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverImageURLString() {
            return imgUrl;
        }

        public Drawable getCoverImage() {
            return coverImage;
        }

        public int getReviewCount() {
            return customerReviewSummary == null ? 0 : customerReviewSummary.getReviewCount();
        }

        public float getAverageRating() {
            return customerReviewSummary == null ? 0 : customerReviewSummary.getAverageRating();
        }

        public String getDisplayReviewCount() {
            return displayReviewCount;
        }

        public String getIsPrime() {
            return isPrime;
        }

        public CustomerReviewSummary getCustomerReviewSummary() {
            return customerReviewSummary;
        }

        public Price getPrice() {
            return price;
        }

        public String getIsAnnual() {
            return isAnnual;
        }

        public String getFormattedIssuesPerBillingPeriod() {
            return formattedIssuesPerBillingPeriod;
        }
    }

    /**
     * Class representing a group of items in this adapter.
     *
     */
    public class Group implements Serializable {
        private List<Item> items;
        private String title;
        /**
         * No setter exists, so groups made by addGroup keep titleSize 0.
         */
        private int titleSize;
        private Map<String, String> destination;

        Group(final String title) {
            this.title = title;
            // addGroup always gives a non-null, empty item list.
            this.items = new ArrayList<Item>();
        }

        /**
         * Adds a new item to this group.
         *
         * @return This group
         */
        public Group addItem(final String asin, final String asinType, final String urlString, Drawable coverImage) {
            // Returns the group rather than the new item, so calls can be chained.
            Item newItem = new Item(asin, asinType, urlString, coverImage);
            items.add(newItem);
            return this;
        }

        /**
         * @return The item list in this group
         */
        final public List<Item> getItems() {
            return this.items;
        }

        final public Item getItem(int item) {
            // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
            return items.get(item);
        }

        /**
         * @return The current title for this bundle of items
         */
        final public String getTitle() {
            return this.title;
        }

        final public int getTitleSize() {
            return titleSize;
        }

        public int size() {
            return items.size();
        }

        /**
         * @return The onClick destination map
         */
        public Map<String, String> getDestination() {
            // since this is a getter, in case of null returning an empty map
            return Collections.unmodifiableMap(destination != null ? this.destination : new HashMap<String, String>());
        }
    }
    
}
