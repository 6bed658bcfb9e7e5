package com.amazon.kindlestore.navpanel;

import android.content.Context;

import com.amazon.kindlestore.server.assemblers.AssembleNavPanelResultsTask;
import com.amazon.swat.server.LoadJsonWithAssemblerTask;

/**
 * Loads nav panel JSON data and hands it to an AssembleNavPanelResultsTask.
 */
public class NavPanelDataLoadJsonTask extends LoadJsonWithAssemblerTask<AssembleNavPanelResultsTask, NavPanelResponse> {

	/**
	 * @param context Context object parameter
	 * @param urlString endpoint String to invoke to get nav panel data.
	 * @param logTag tag used for logging
	 * @param assembler The task to process the data after it is loaded.
	 */
	public NavPanelDataLoadJsonTask(Context context, String urlString, String logTag,
			AssembleNavPanelResultsTask assembler) {
		// The loaded response goes to the assembler for processing rather than being returned by
		// this class.
		super(context, urlString, true, logTag, assembler);
	}

}
