package com.amazon.kindlestore.server.assemblers;

import com.amazon.kindlestore.navpanel.NavPanelResponse;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.JacksonUtil;

import java.io.IOException;

/**
 * AssembleNavPanelResultsTask.java</p>
 * Extension of the base model assembler task used to give back 
 * a NavPanelResponse from a json response from the nav panel servlet.
 */
public class AssembleNavPanelResultsTask extends BaseModelAssemblerTask<NavPanelResponse>
{
    /**
     * Constants
     */
    private final static String LOG_TAG = "SWAT-NavPnlAsmblr";

    /**
     * Implementation of the abstract method which actually converts the result to a model object.
     * @see com.amazon.kindlestore.server.assemblers.BaseModelAssemblerTask#assembleModel()
     */
    @Override
    protected void assembleModel() 
    {
        // Unlike the completions assembler, a parse failure here yields null, so callers must
        // null-check the result of call(String).
        try 
        {
            model = JacksonUtil.readValue(data, NavPanelResponse.class);
        } 
        catch (IOException e) 
        {
            SWATLog.e(LOG_TAG, "Could not parse JSON to assemble model, " +
                    "setting assembled model to null", e);
            
            // Clears any model left from an earlier call on this task, so a failed parse returns
            // null rather than a stale response.
            model = null;
        }
    }
}
