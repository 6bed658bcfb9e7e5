/*
 * Builds the Gen6 store screen: a side-panel layout whose left panel hosts a menu fed by a
 * CMSDataSource, and a header action bar whose titles, library button and search suggestions
 * follow the storefront context read from openIntentHandler. setupLayout inflates these views
 * once, and setNavPanelContext calls it before swapping in a new data source whenever the context
 * value differs from the last one applied, or on a forced refresh. onCreate hands the application
 * a KindleStoreUIUpdateHandler, whose delayed callback reruns setNavPanelContext(true). onResume
 * reattaches the web view and submits an OAuth refresh task, and onDestroy closes the last data
 * source.
 */
package com.amazon.kindlestore;

import amazon.widget.AutoCompleteSearchView;
import amazon.widget.HeaderActionBar;
import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;
import com.amazon.webapp.navpanel.sidepanelmenu.CMSDataSource;
import amazon.widget.compound.sidepanelmenu.SidePanelMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.swat.ForegroundedMethod;
import com.amazon.webapp.HeaderBarComponent;
import com.amazon.webapp.NavPanelListener;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATApplicationGen6;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.navpanel.KindleStoreNavPanelContexts;
import com.amazon.webapp.oauth.OAuthManager;
import com.amazon.webapp.oauth.OAuthUpdaterRunnable;
import com.amazon.webapp.softkeys.SoftkeyBarHelper;
import com.amazon.webapp.webview.SWATWebView;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

/**
 * Gen6 devices specific store activity. The nav panel is loaded using CMSDataSource
 * and its context is sent every time it changes.
 */
public class KindleStoreActivityGen6 extends KindleStoreActivity {
    private static final String LOG_TAG = "SWAT-KSAGen6";

    /**
     * Cast from the application context in onCreate, which assumes the application object is a
     * SWATApplicationGen6.
     */
    private SWATApplicationGen6 appContext;
    private SidePanelMenu navPanelView;
    private NavPanelListener navPanelListener;
    private SidePanel navPanel;
    /**
     * The data source currently shown by navPanelView; it is closed before each replacement and
     * again in onDestroy.
     */
    private CMSDataSource dataSource;
    private HeaderActionBar headerActionBar;

    /**
     * Use this flag for setting up layout components by calling
     * setupLayout()
     */
    private boolean layoutSetUp = false;

    /**
     * Storefront context value last applied to the nav panel, compared in setNavPanelContext to
     * skip rebuilding the data source; it stores the raw value, which may be null.
     */
    private String currentNavPanelContext = "";
    /**
     * Given to the application in onCreate; its onNavPanelUpdate sleeps for a second and then runs
     * setNavPanelContext(true) on the UI thread.
     */
    private final KindleStoreUIUpdateHandler uiHandler = new KindleStoreUIUpdateHandler(this);

    @Override
    protected void setupLayout() {
        // setNavPanelContext calls setupLayout on every context change, so this flag keeps the
        // content view, panel listener and menu from being rebuilt each time.
        if (!layoutSetUp) {
            //Inflate the store view.
            setContentView(R.layout.store_screen_gen6);
            SidePanelLayout sidePanelLayout = (SidePanelLayout) findViewById(R.id.sidePanelLayout);
            navPanel = sidePanelLayout.getLeftPanel();
            navPanelListener = new NavPanelListener();
            // The same listener instance later receives the storefront context in
            // setNavPanelContext, which is why that method calls setupLayout first.
            navPanel.addListener(navPanelListener);
            navPanelView = new SidePanelMenu(this, navPanel);
            navPanel.setContent(navPanelView);
            // Mark as set up now
            layoutSetUp = true;
        }
    }

    @Override
    protected void setNavPanelContext(boolean overrideCache) {
        String storefrontContextValue = openIntentHandler.getStorefrontContextValue();
        SWATLog.d(LOG_TAG, "Setting nav panel view context for " + storefrontContextValue);

        /*
         * Make sure the layout is set up whenever the context is changed so that
         * an updated CMSDataSource can be given to the NavPanelView
         */
        setupLayout();
        assert null != navPanelView;

        // An open panel is closed on every call, even when the data source is then kept.
        if (navPanel.isOpened()) {
            navPanel.close();
        }

        // storefrontContextValue may be null; a null value always counts as a change and rebuilds
        // the data source.
        String context = KindleStoreNavPanelContexts.getNavPanelContext(storefrontContextValue);

        // Example: moving from the BOOKSTORE value to the NEWSSTAND value rebuilds; the same value
        // with overrideCache false skips; the same value with overrideCache true rebuilds only if
        // the panel reports not opened.
        if (storefrontContextValue == null || !storefrontContextValue.equals(currentNavPanelContext) || (overrideCache
                && !navPanel.isOpened())) {

            // Closing the old source before replacing it keeps at most one source open.
            if (null != dataSource) {
                dataSource.close();
            }
            // The single nav panel context is the one KindleStoreNavPanelContexts maps from the
            // storefront value, wrapped in a one-element list.
            dataSource = new CMSDataSource(this, Arrays.asList(context));

            navPanelView.setDataSource(dataSource);
            // A missing storefront context falls back to BOOKSTORE, the same fallback the header
            // bar uses for its titles.
            navPanelListener.setContext(openIntentHandler.getStorefrontContext() == null
                    ? StorefrontContext.BOOKSTORE : openIntentHandler.getStorefrontContext());

            // Recorded only after the swap, so a repeat call with the same value takes the skip
            // path.
            currentNavPanelContext = storefrontContextValue;
        }
    }

    @Override
    protected void setupHeaderActionBar() {
        // Header Action Bar
        headerActionBar = (HeaderActionBar) findViewById(R.id.header_action_bar);
        headerActionBar.setOnHeaderActionBarClickListener(new NavPanelHeaderBarActionClickListener(
                this));
        headerActionBar.addOnSearchStateChangeListener(new SearchStateChangeListener());
        AutoCompleteSearchView searchView = headerActionBar.getAutoCompleteSearchView();
        searchView.addQueryListener(new SearchQueryListener());
        if (null != openIntentHandler) {
            // The context is applied here only when an intent handler already exists.
            setHeaderActionBarContext(openIntentHandler);
        }
        // Registers HeaderBarComponent on this web view instance; addJavaScriptInterfaces
        // registers the same class through the static SWATWebView call.
        webView.insertExternalJSInterface(this, HeaderBarComponent.class);
    }

    /**
     * Clears refine menus, query text, the suggestion dropdown and focus, then closes search, so
     * nothing from the previous destination remains; it does nothing before the bar is found.
     */
    private void resetHeaderActionBar() {
        if (headerActionBar != null) {
            headerActionBar.hideRefineMenuPopup();
            headerActionBar.removeRefineMenus();
            AutoCompleteSearchView searchView = headerActionBar.getAutoCompleteSearchView();
            searchView.setQueryText(null);
            searchView.dismissDropDown();
            searchView.clearFocus();
            headerActionBar.setSearchState(HeaderActionBar.SearchState.CLOSED);
        }
    }

    /**
     * Called by KindleStoreLifeCycleListener when the page reports onATFLoaded; on Gen6 there is
     * nothing to set up.
     */
    @Override
    public void setupBTFComponents() {
    }

    @Override
    protected void setHeaderActionBarContext(KindleStoreOpenIntentHandler intentHandler) {
        // Calls made before setupHeaderActionBar assigns the bar do nothing; setupHeaderActionBar
        // applies the context itself once the bar exists.
        if (headerActionBar == null) {
            // Not setup yet
        } else {
            ForegroundedMethod foregroundedMethod = getActivityLifecycleManager()
                    .getForegroundedMethod();
            // The bar is reset and refilled only when no foregrounded method is recorded, a web
            // view action is flagged, or the intent is a KSO intent (query parameter
            // preclickForDTCP equal to "true", any case); otherwise the current bar stays.
            if (foregroundedMethod == null
                    || foregroundedMethod.isWebViewActionRequired() // did a webview action
                    || intentHandler.isKSOIntent()
            ) {
                resetHeaderActionBar();

                final boolean isSearch = intentHandler.isSearchIntent();
                final StorefrontContext storefrontContext = intentHandler.getStorefrontContext();

                int searchTitle;
                int searchSubtitle;
                int storefrontTitle;
                int storefrontSubtitle;
                // Destinations without a storefront context use the bookstore texts
                switch (storefrontContext == null ? StorefrontContext.BOOKSTORE : storefrontContext) {
                    case NEWSSTAND:
                        searchTitle = R.string.newsstand_search_default_title;
                        searchSubtitle = R.string.newsstand_search_default_subtitle;
                        storefrontTitle = R.string.newsstand_storefront_default_title;
                        storefrontSubtitle = R.string.newsstand_storefront_default_subtitle;
                        break;
                    case BOOKSTORE:
                    default:
                        searchTitle = R.string.bookstore_search_default_title;
                        searchSubtitle = R.string.bookstore_search_default_subtitle;
                        storefrontTitle = R.string.bookstore_storefront_default_title;
                        storefrontSubtitle = R.string.bookstore_storefront_default_subtitle;
                        break;
                }

                final String title;
                final String subtitle;
                // Example: a NEWSSTAND search intent shows newsstand_search_default_title and its
                // subtitle, while a non-search intent with no context shows the bookstore
                // storefront pair.
                if (isSearch) {
                    title = getString(searchTitle);
                    subtitle = getString(searchSubtitle);
                } else {
                    title = getString(storefrontTitle);
                    subtitle = getString(storefrontSubtitle);
                }
                SWATLog.d(LOG_TAG, String.format("Setting HeaderActionBar title to %s", title));

                // Titles are trimmed of surrounding whitespace, and a null string passes through
                // as null.
                headerActionBar.setTitle(title == null ? null : title
                        .trim());
                headerActionBar.setSubtitle(subtitle == null ? null : subtitle
                        .trim());

                // Set the menu
                headerActionBar.setActionsMenu(R.menu.header_bar);

                // This lookup depends on setActionsMenu having just loaded header_bar, since the
                // library button is that menu item's action view.
                HeaderActionBar.LibraryHeaderButton libraryHeaderButton =
                        (HeaderActionBar.LibraryHeaderButton) headerActionBar.getActionsMenu().findItem(
                                R.id.header_action_bar_library_store_button).getActionView();
                // The click parses a string resource as an intent-scheme URI: NEWSSTAND opens
                // newsstand_library_uri, any other or null context opens books_library_uri; a
                // parse failure is logged and nothing starts.
                libraryHeaderButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final int logDestinationResId;
                        if (StorefrontContext.NEWSSTAND == storefrontContext) {
                            logDestinationResId = R.string.newsstand_library_uri;
                        } else {
                            logDestinationResId = R.string.books_library_uri;
                        }
                        String logDestination = getString(logDestinationResId);
                        try {
                            Intent intent = Intent.parseUri(logDestination, Intent.URI_INTENT_SCHEME);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            SWATLog.e(LOG_TAG, "Failed to parse activity uri " + logDestination, e);
                        }
                    }
                });

                // The suggestion provider receives the raw storefront context, which may be null,
                // unlike the title switch above.
                headerActionBar.getAutoCompleteSearchView().setSearchSuggestionProvider(
                        new SearchSuggestionProvider(this, storefrontContext));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (SWATApplicationGen6) getApplicationContext();
        appContext.setUIUpdateHandler(uiHandler);

        // Setup softkey bar
        SoftkeyBarHelper softkeyBarHelper = new SoftkeyBarHelper(this, nativeHost);
        softkeyBarHelper.setupSoftkeyBar();

        try {
            // new URL throws MalformedURLException for a null or unparsable web view URL, in which
            // case the token updater is not scheduled and only an error is logged.
            OAuthManager.scheduleOAuthTokenUpdater(appContext, new URL(webView.getUrl()));
        } catch (MalformedURLException e) {
            SWATLog.e(LOG_TAG, "Malformed URL exception", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reattach web view to activity whenever the app is resumed
        if (webView != null && webView.getParent() == null) {
            FrameLayout webContainer = (FrameLayout)findViewById(R.id.StoreHostWebView);
            webContainer.addView(webView);
            obscureWebviewContent();
        }

        //submit oauth refresh thread to manage refresh and validation
        try {
            URL url = new URL(webView.getUrl());
            SWATApplication.getThreadPool().submit(new OAuthUpdaterRunnable(getApplicationContext(), url.getProtocol() + "://" + url.getHost()));
        } catch (MalformedURLException e) {
            SWATLog.e(LOG_TAG, "Malformed URL exception", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last data source set by setNavPanelContext.
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override
    protected void addJavaScriptInterfaces() {
        // Static registration of HeaderBarComponent, separate from the per-instance call in
        // setupHeaderActionBar.
        SWATWebView.addExternalJSInterface(HeaderBarComponent.class);
    }

}
