package com.amazon.webapp;

import amazon.widget.HeaderActionBar;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.amazon.kindlestore.widget.headerbar.RefinementManager;
import com.amazon.webapp.metrics.WebAppMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the native header action bar to the web app through the JS bridge.
 */
public class HeaderBarComponent extends BaseWebAppComponent {
  
    
	/**
	 * The name under which the JS layer references this component.
	 */
	private static final String JS_INTERFACE_NAME = "HEADERBAR";
    
	/**
	 * Counted whenever setTitle parses to null, which includes empty, "{}" or unparsable content.
	 */
	private static final String HEADERBAR_TITLE_NULL_METRIC = "HeaderBarTitleSetToNull";
    
	private static final String LOG_TAG = "SWAT-HeaderBar";
    
	private static final String CANONICAL_COMPONENT_NAME = "HeaderActionBar";
    
	/**
	 * The amazon native UI component which represents the header shared across
	 * the entire views of the kindlestore.
	 */
	private HeaderActionBar headerBar;
    
	/**
	 * Counted when setSearchState content does not parse to the exact name of a SearchState
	 * constant.
	 */
	private static final String HEADERBAR_STATE_SET_FAILURE_METRIC = "HeaderBarStateSetFailure";
    
	/**
	 * The JS methods that are contained in this component. This list is used in
	 * the JS bridge that is setup in the webapp.
	 */
	private final List<String> JS_METHODS = new ArrayList<String>();
    
	/**
	 * Created lazily on first use by getRefinementManager.
	 */
	private RefinementManager refinementManager;

	/**
	 * Sets up the JS methods so that they can be accessed from the webview.
	 */
	public HeaderBarComponent(int requestCode) {
		this.JS_METHODS.add("setTitle");
		this.JS_METHODS.add("setSubtitle");
		this.JS_METHODS.add("setSearchQueryText");
		this.JS_METHODS.add("setSearchQueryHint");
		this.JS_METHODS.add("setSearchState");
		this.JS_METHODS.add("setCategoriesList");
		this.JS_METHODS.add("setSortList");
		this.JS_METHODS.add("setFilterList");
		this.JS_METHODS.add("attachRefinements");
		this.JS_METHODS.add("detachRefinements");
	}
    
	@Override
	public void setActivity(BaseWebAppActivity activity) {
	    super.setActivity(activity);
	    // Must be called before any setter runs, because every setter dereferences headerBar. The
	    // view is looked up in the activity's current layout.
	    this.headerBar = (HeaderActionBar) this.activity.findViewById(R.id.header_action_bar);
	}
    
	public void handleResult(int resultCode, Intent data) {
	    // No requests are made by this component.
	}
    
	@Override
	public String getJavascriptInterfaceName() {
        // The name exposed to JavaScript is "nativehost_HEADERBAR".
        return "nativehost_" + JS_INTERFACE_NAME;
	}
    
	@Override
	public List<String> getJavascriptInterfaceMethods() {
		return JS_METHODS;
	}
    
	@JavascriptInterface
	public void setSearchQueryText(String contents) {
		final String query = tryFromJson(contents, String.class, LOG_TAG);
        
        // The query text is masked as "***" unless BuildConfig.DEBUG is true, and DEBUG is false
        // in this build.
        SWATLog.i(LOG_TAG, buildSetterDebugString("search query text", BuildConfig.DEBUG ? query : "***"));
        
        // JavascriptInterface calls arrive off the UI thread, so each view change is posted to
        // headerBar.
        this.headerBar.post(new Runnable() {
            public void run() {
                headerBar.getAutoCompleteSearchView().setQueryText(query);
            }
        });
	}

	@JavascriptInterface
	public void setSearchQueryHint(String contents) {
		final String hint = tryFromJson(contents, String.class, LOG_TAG);
        
		SWATLog.i(LOG_TAG, buildSetterDebugString("search query hint", hint));
		
        this.headerBar.post(new Runnable() {
            public void run() {
                headerBar.getAutoCompleteSearchView().setQueryHint(hint);
            }
        });
		
	}

	@JavascriptInterface
	public void setSearchState(String contents) {
	    // contents is JSON, so a quoted string such as "\"X\"" yields X, which must then equal a
	    // SearchState constant name exactly.
	    String stateName = tryFromJson(contents, String.class, LOG_TAG);
	    HeaderActionBar.SearchState state = null;
	    if(stateName != null)
	        state = tryAssignEnum(HeaderActionBar.SearchState.class, stateName);
	    
	    if(state == null) {
	        // The state could not be parsed into a known search state.
	        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, HEADERBAR_STATE_SET_FAILURE_METRIC);
	    } else {
            SWATLog.i(LOG_TAG, buildSetterDebugString("search state", state.name()));
            
            // An effectively final copy, which the anonymous Runnable requires.
            final HeaderActionBar.SearchState searchState = state;
        	this.headerBar.post(new Runnable() {
        		public void run() {
        			headerBar.setSearchState(searchState);
        		}
        	});
	    }
	}

	@JavascriptInterface
	public void setTitle(String contents) {
		final String title = tryFromJson(contents, String.class, LOG_TAG);
		SWATLog.i(LOG_TAG, buildSetterDebugString("title", title));
		// A null title is counted here and is still posted to the bar below.
		if(title == null) {
		    WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, HEADERBAR_TITLE_NULL_METRIC);
		}
		
        this.headerBar.post(new Runnable() {
            public void run() {
            	// A non-null title that matches the current one, ignoring case, is skipped, so
            	// neither the title change nor the announcement happens.
            	if(title == null) {
            		headerBar.setTitle(title);
    		    } 
    		    else if (!title.equalsIgnoreCase(headerBar.getTitle())) {
    		        // Newlines are stripped from the displayed title
    		        headerBar.setTitle(title.replace("\n", ""));
    		        // Announces the title as received, newlines included.
    		        headerBar.announceForAccessibility(title);
    		    }
            }
        });
	}

	@JavascriptInterface
	public void setSubtitle(String contents) {
		final String subtitle = tryFromJson(contents, String.class, LOG_TAG);
        
        SWATLog.i(LOG_TAG, buildSetterDebugString("subtitle", subtitle));
        
        this.headerBar.post(new Runnable() {
            public void run() {
                headerBar.setSubtitle(subtitle);
            }
        });
		
	}
	
    /**
     * Set categories list.
     * 
     * @param categoryJson
     *            Must be JSON
     */
    @JavascriptInterface
    public void setCategoriesList(String categoryJson) {
        getRefinementManager().importCategoryList(categoryJson);
    }

    /**
     * Set sort list.
     * 
     * @param sortJson
     *            Must be JSON
     */
    @JavascriptInterface
    public void setSortList(String sortJson) {
        getRefinementManager().importSortList(sortJson);
    }

    /**
     * Set filter list.
     * 
     * @param filterJson
     *            Must be JSON
     */
    @JavascriptInterface
    public void setFilterList(String filterJson) {
        getRefinementManager().importFilterList(filterJson);
    }

    /**
     * Attaches all refinements to the header bar.
     */
    @JavascriptInterface
    public void attachRefinements(String dummy) {
        getRefinementManager().attachAll(headerBar);
    }

    /**
     * This detaches all lists of refinements no matter what they are.
     */
    @JavascriptInterface
    public void detachRefinements(String dummy) {
        getRefinementManager().detachAll(headerBar);
    }

    /**
     * Memoized @return {@link RefinementManager}
     */
    private RefinementManager getRefinementManager() {
        if (refinementManager == null) {
            refinementManager = new RefinementManager();
        }
        return refinementManager;
    }
    
    private static String buildSetterDebugString(String tag, String infoString) {
        return buildComponentSetterDebugString(CANONICAL_COMPONENT_NAME, tag, infoString);
    }
}
