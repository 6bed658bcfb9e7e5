package com.amazon.kindlestore.server.campaigns;

/**
 * CampaignDataFetchException.java</p>
 * Custom exception to indicate an error occurred while fetching
 * data through LoadJsonWithAssemblerTask
 */
public class CampaignDataFetchException extends Exception 
{
    private static final String FAILURE_MSG = "Campaign data fetch failed!";

    public CampaignDataFetchException()
    {
        // Default message for failures with no underlying exception.
        super(FAILURE_MSG);
    }

    public CampaignDataFetchException(Exception wrappedEx)
    {
        // Same default message, with the original exception kept as the cause.
        super(FAILURE_MSG, wrappedEx);
    }

    public CampaignDataFetchException(String message)
    {
        // Replaces the default message entirely.
        super(message);
    }
}
