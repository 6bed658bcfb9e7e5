package com.amazon.kindlestore.server.campaigns;

import android.content.Context;

import com.amazon.swat.server.LoadJsonWithAssemblerTask;

/**
 * CampaignDataLoadJsonTask.java</p>
 * Container of an extension of LoadJsonWithAssemblerTask to assemble
 * CampaignData objects.
 */
public class CampaignDataLoadJsonTask extends LoadJsonWithAssemblerTask<AssembleCampaignDataTask, CampaignData> {


    /**
     * CampaignDataLoadJsonTask constructor (with a few automatically defaulted 
     * parameters to bring it in line with the Base object)
     * @param context the context of the fetcher that created this object
     * @param url the url to fetch
     * @param logTag the log prefix of the fetcher creating the task
     * @param campaignData the assembler object used to generate a model object after
     * fetching the json response
     */
    public CampaignDataLoadJsonTask(final Context context, final String url, final String logTag,
            final AssembleCampaignDataTask campaignData) {

        // Always passes true as the third base argument. Each load should get its own assembler,
        // because assemblers keep the last data and model in fields.
        super(context, url, true, logTag, campaignData);
    }
}
