package com.amazon.kindlestore.server;

import android.content.Context;

import com.amazon.kindlestore.server.assemblers.AssembleCompletionResultsTask;
import com.amazon.swat.server.LoadJsonWithAssemblerTask;

import java.util.List;

/**
 * Load JSON data for the Completion service from the named URL. Assembling the data into the completion model is handled
 * by the AssembleCompletionResultsTask.
 */
public class CompletionLoadJsonTask extends LoadJsonWithAssemblerTask<AssembleCompletionResultsTask, List<String>>
{
	/**
	 * Binds the completion assembler to a List<String> model, so getAssembledModel yields the
	 * suggestion list.
	 */
	public CompletionLoadJsonTask(final Context context, final String urlString, final String logTag, 
			final AssembleCompletionResultsTask assembler)
    {
		super(context, urlString, false, logTag, assembler);
    }
 }
