package com.amazon.kindlestore.server.campaigns;

import com.amazon.kindlestore.server.assemblers.BaseModelAssemblerTask;
import com.amazon.webapp.SWATLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Modifier;

/**
 * Callable class that parses a large json string into the format required for the model.
 *
 */
public class AssembleCampaignDataTask extends BaseModelAssemblerTask<CampaignData> {

    /**
     * Constants
     */
    private static final String LOG_TAG = "SWAT-PanelAsmblr";

    /**
     * static instance variables
     */
    private static Gson gson = null;

    /**
     * AssembleCampaignDataTask constructor
     */
    public AssembleCampaignDataTask() {
        /**
         * Must do this because the model has transient fields that must not be loaded
         * from the json strings
         */
        gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT).create();
    }

    @Override
    protected void assembleModel() {
        // Reset first so a failed parse returns null instead of the result of an earlier call.
        model = null;
        try {
            // gson is static and rebuilt by every constructor. Transient fields such as Item's
            // coverImage are excluded, so they stay null after parsing.
            model = gson.fromJson(data, CampaignData.class);
        } catch (JsonSyntaxException e) {
            // json was probably invalid
            SWATLog.e(LOG_TAG, "Could not parse JSON to assemble model, " +
                    "setting assembled model to null", e);
        } catch (Exception e) {
            // any other failure while parsing
            SWATLog.e(LOG_TAG, "Could not parse JSON to assemble model, " +
                    "setting assembled model to null", e);
        }
    }
}
