/*
 * Reports each change of the header bar's search state as a "headerbar.searchStateChanged" native
 * event, sending the previous and current states as strings inside a JSON SearchStateChangedEvent.
 */
package com.amazon.kindlestore;

import amazon.widget.HeaderActionBar;

import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.utils.JacksonUtil;

public class SearchStateChangeListener implements HeaderActionBar.OnSearchStateChangeListener 
{
	
	private static final String SEARCH_STATE_CHANGED_EVENT = "headerbar.searchStateChanged";
	
  /**
   * Watch for changes in the search HeaderActionBar state and forward them
   * as a native event.
   */
  @Override
  public void onSearchStateChange(HeaderActionBar.SearchState previousState, HeaderActionBar.SearchState currentState) 
  {
      // Each state is reduced to its toString text, so a null state throws here before any event
      // is sent.
      SearchStateChangedEvent searchStateChangedEvent = new SearchStateChangedEvent(previousState.toString(), currentState.toString());
      NativeHost.getInstance().triggerNativeEvent(SEARCH_STATE_CHANGED_EVENT, JacksonUtil.writeObjectToJsonString(searchStateChangedEvent));
  }  


}
