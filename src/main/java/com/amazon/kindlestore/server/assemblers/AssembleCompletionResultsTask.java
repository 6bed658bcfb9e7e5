package com.amazon.kindlestore.server.assemblers;

import com.amazon.webapp.SWATLog;
import com.amazon.webapp.utils.JacksonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AssembleCompletionResultsTask.java</p>
 * Extension of the base model assembler task used to give back 
 * a list of strings from a json response.
 */
public class AssembleCompletionResultsTask extends BaseModelAssemblerTask<List<String>> 
{
    /**
     * Constants
     */
    private static final String LOG_TAG = "SWAT-ISSAssemble";


    /**
     * Implementation of the abstract method which actually 
     * converts the result to a model object.
     * @see com.amazon.kindlestore.server.assemblers.BaseModelAssemblerTask#assembleModel()
     */
    @Override
    protected void assembleModel() 
    {
        // Empty default: if parsing throws or yields a null model, call(String) returns this empty
        // list rather than null.
        model = new ArrayList<String>();
        
        try 
        {
            CompletionResultModel completionsModel = JacksonUtil.readValue(data, CompletionResultModel.class);
            
            // check if the model was null
            if (completionsModel != null)
            {
                // Replaces the empty default with the parsed completions.
                model = completionsModel.getCompletions();
            }
            else
            {
                SWATLog.e(LOG_TAG, "CompletionResultModel returned was null.");
            }
        } 
        catch (IOException e) 
        {
            // Parse errors are logged and not rethrown, so the caller only sees the empty list.
            SWATLog.e(LOG_TAG, "Completions results could not be parsed.", e);
        }
    }
}
