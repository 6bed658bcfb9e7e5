package com.amazon.webapp.prototypeobjects;

/**
 * Holds constants that can be used to represent a specific user action taken on the WebApp
 *
 */
public class ActionConstants {
    // Name of the extra that holds the user's verb string
    public static final String VERB_EXTRA = "verb";

    /**
     * Verb values carried in the VERB_EXTRA extra; each is a distinct lowercase string, so
     * receivers can tell them apart by plain equality.
     */
    public static final String VERB_OPEN = "open";

    public static final String VERB_EXPLORE = "explore";

    public static final String VERB_DOWNLOAD = "download";
    public static final String VERB_CANCEL_DOWNLOAD = "cancel_download";
    public static final String VERB_DELETE = "delete";
    public static final String VERB_ARCHIVE = "archive";
    public static final String VERB_KEEP_ISSUE = "keep_issue"; 
    public static final String VERB_UNKEEP_ISSUE = "unkeep_issue";


}
