/*
 * Builds and keeps current the left side-panel navigation menu for the active storefront context,
 * and routes taps on its items. The constructor registers for events, and setupLayout attaches a
 * panel listener and one NavigationPane whose click handler reads the shared dataSource and
 * storefrontContext. A nav panel data event starts a 100 ms debounce that recreates the CMS data
 * source; its creation and each later model change start a 200 ms debounce that rebuilds the menu
 * items. The synchronized methods share the handler, runnables, dataSource and menu state under
 * this instance's lock.
 */
package com.amazon.webapp;

import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;
import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.eventbus.EventSubscriber;
import com.amazon.kindlestore.eventbus.events.LeftNavPanelDataEvent;
import com.amazon.kindlestore.eventbus.events.StorefrontContextChangedEvent;
import com.amazon.kindlestore.navpanel.NavPanelResponse;
import com.amazon.swat.reflect.MethodCaller;
import com.amazon.webapp.jscommunication.NativeHost;
import com.amazon.webapp.navpanel.KindleStoreNavPanelContexts;
import com.amazon.webapp.navpanel.MenuContent;
import com.amazon.webapp.navpanel.sidepanelmenu.CMSDataSource;
import com.amazon.webapp.navpanel.sidepanelmenu.DataModel;
import com.amazon.webapp.navpanel.sidepanelmenu.Node;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class NavigationPaneLeftPanel implements EventSubscriber
{

    private static final String LOG_TAG = "SWAT-NavPaneLeftPanel";

    private static final String DEBUG_MENU_TITLE = "Debug Menu";

    /**
     * Delay in ms before rebuilding menu items; model changes inside this window are merged into
     * one rebuild.
     */
    private static final int DEFAULT_TIMER_FOR_CMS_DATA_CHANGE_EVENT = 200;
    /**
     * Delay in ms before recreating the data source; a burst of data events leads to a single
     * recreation.
     */
    private static final int DEFAULT_TIMER_FOR_NAV_PANEL_DATA_PUSH_EVENT = 100;

    private final BaseWebAppActivity activity;
    private final Context context;
    public final SidePanel navPanel;
    private NavPanelTitleController titleController;

    private NavigationPaneMenu menu;
    private CMSDataSource dataSource;
    private StorefrontContext storefrontContext;

    private MenuContent menuContent;

    private NavigationPane leftPanelNavPane;
    private NavPanelListener navListener;

    /**
     * Created on the first data event and bound to the main looper, so both debounced runnables
     * run on the main thread; resetTimerForCreatingLeftPanel relies on it existing by then.
     */
    private Handler handler;
    private Runnable dataSourceCreationRunnable;
    private Runnable leftPanelCreationRunnable;

    /**
     * The clientId and jsFunctionName values are sent with store-link taps to the web content.
     */
    private static final String clientId = "navPanel";
    private static final String jsFunctionName = "openTOSPage";

    public NavigationPaneLeftPanel(BaseWebAppActivity activity, SidePanelLayout leftPanel) 
    {
        this.activity = activity;
        this.context = leftPanel.getContext();
        this.navPanel = leftPanel.getLeftPanel();
        leftPanel.setScrollContainer(true);
        // Registration happens here, so events can arrive before setupLayout has run.
        SWATApplication.getEventTransport().register(this);
    }

    /**
     * Can be called again: the old listener is removed so only one stays attached, the pane is
     * built only once, but a new empty menu replaces the old one on each call.
     */
    public void setupLayout(StorefrontContext storefrontContext,NavPanelTitleController  titleController)
    {   
        SWATLog.i(LOG_TAG, "Setting up layout for leftpanel for sfx " + storefrontContext);
        this.storefrontContext = storefrontContext;
        this.titleController = titleController;
        navPanel.setInteractive(true);
        if (navListener != null) {
            navPanel.removeListener(navListener);
        }
        this.navListener = new NavPanelListener(this.storefrontContext);
        navPanel.addListener(navListener);

        if (leftPanelNavPane == null)
        {
            NavigationPane.NavigationPaneConfiguration config = new NavigationPane.NavigationPaneConfiguration();
            String title = getTitle(storefrontContext);

            config.setVisibleChildLimit(-1);
            leftPanelNavPane = new NavigationPane(activity, config);
            if (titleController == null)
            {
                config.setApplicationTitle(title);
            }
            else
            {
            	titleController.setNavigationPane(leftPanelNavPane);
                titleController.setTitle(title);
            }
        }

        menu = new NavigationPaneMenu();
        leftPanelNavPane.setMenu(menu);
        leftPanelNavPane.setOnNavigationMenuItemClickListener(new NavigationPane.OnNavigationMenuItemClickListener()
        {
            @Override
            public boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View view)
            {
                boolean consumed;
                // The debug item exists only in debug builds; its data is an intent URI, and a
                // parse failure closes the panel and reports the tap as not consumed.
                if (BuildConfig.DEBUG && (item.getTitle().equals(DEBUG_MENU_TITLE)))
                {
                    Intent debugIntent;
                    try
                    {
                        debugIntent = Intent.parseUri(item.getData().toString(), Intent.URI_INTENT_SCHEME);
                        activity.startActivity(debugIntent);
                        navPanel.close();
                        consumed = true;
                    }
                    catch (URISyntaxException e)
                    {
                        navPanel.close();
                        consumed = false;
                    }
                }
                else
                {
                    // Until the first data source is created, a tap only closes the panel.
                    if (dataSource != null)
                    {
                        String data = (String)item.getData();
                        // Store links go to the web content as a JS event; if the event is not
                        // injected, the data source launches the item itself.
                        if (isStoreUrl(data))
                        {
                            // Example: data ctx|a"b gives {clientId: "navPanel", data: "ctx|a\"b",
                            // title: "..."}.
                            String argumentString = "{clientId: \"" + clientId + "\", data: \"" +  sanitize(data) + "\", title: \"" + sanitize(item.getTitle().toString()) + "\"}";
                            boolean jsIsInjected = NativeHost.getInstance().triggerNativeEvent(jsFunctionName, argumentString);
                            if (!jsIsInjected)
                            {
                                dataSource.launch(data);
                            }
                        }
                        else
                        {
                            dataSource.launch(data);
                        }
                    }
                    navPanel.close();
                    consumed = true;
                }
                return consumed;
            }
        });
    }
    
    // Escapes a value for use inside a double-quoted JS string literal
    private String sanitize(String data)
    {
        // Backslashes are escaped first; the other order would double the backslash added before
        // each quote, turning a"b into a\\"b instead of a\"b.
        return data.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    private boolean isStoreUrl(String data)
    {
        // The prefix is the context value plus a pipe, so for value X the id X|foo matches but
        // Xfoo does not.
        return data.startsWith(storefrontContext.getValue() + "|");
    }

    private String getTitle(StorefrontContext storefrontContext)
    {
        // Every context other than BOOKSTORE gets the news heading.
        int titleRes = storefrontContext == StorefrontContext.BOOKSTORE ?
                R.string.left_nav_books_heading :
                R.string.left_nav_news_heading;
        return context.getString(titleRes);
    }


    public void onEvent(final StorefrontContextChangedEvent<StorefrontContext> storefrontContextEvent)
    {
        // Only the context and listener change here; menu items keep their old content until the
        // next data event rebuilds them.
        if (navPanel.isOpened())
        {
            navPanel.close();
        }
        storefrontContext = storefrontContextEvent.getStorefrontContext();
        navListener.setContext(storefrontContext);
    }

    public void onEventMainThread(LeftNavPanelDataEvent<NavPanelResponse> leftNavPanelResponse)
    {
        resetTimerForSettingUpCMSDataSource();
    }

    /**
     * Each call cancels any pending recreation and restarts the 100 ms delay, so only the last
     * event in a burst runs setupDataSource.
     */
    private synchronized void resetTimerForSettingUpCMSDataSource ()
    {
        if(handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
            dataSourceCreationRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setupDataSource();
                }
            };
        }else
        {
            handler.removeCallbacks(dataSourceCreationRunnable);
        }
        handler.postDelayed(dataSourceCreationRunnable, DEFAULT_TIMER_FOR_NAV_PANEL_DATA_PUSH_EVENT);
    }

    private synchronized void setupDataSource()
    {
        // The source is built from the nav panel context of the current storefront, passed as a
        // one-element list.
        final String actionContextList  = KindleStoreNavPanelContexts.getNavPanelContext(storefrontContext.getValue());
        if (dataSource != null)
        {
            // The previous source is closed before being replaced, so one source is open at a
            // time.
            dataSource.close();
        }
        dataSource = new CMSDataSource(context, Arrays.asList(actionContextList));

        // A build is scheduled right away because the listener below reports only later changes to
        // the model.
        resetTimerForCreatingLeftPanel ();

        final DataModel dataModel = dataSource.getDataModel();
        dataModel.addChangeListener(new DataModel.ChangeListener()
        {
            @Override
            public void onDataModelChanged()
            {
                resetTimerForCreatingLeftPanel();
            }
        });
    }

    private synchronized void resetTimerForCreatingLeftPanel ()
    {
        // The runnable is made once and reused, so removeCallbacks cancels any pending rebuild
        // before a new one is posted.
        if(leftPanelCreationRunnable == null)
        {
            leftPanelCreationRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    populateLeftPanelMenuItems();
                }
            };}else
            {
                handler.removeCallbacks(leftPanelCreationRunnable);
            }
            handler.postDelayed(leftPanelCreationRunnable, DEFAULT_TIMER_FOR_CMS_DATA_CHANGE_EVENT);
    }

    public synchronized void populateLeftPanelMenuItems()
    {
        // A snapshot of the model is compared with the last one shown; on the first call
        // menuContent is null, equals returns false, and the menu is built.
        MenuContent newMenuContent = new MenuContent(dataSource.getDataModel());
        if (newMenuContent.equals(menuContent))
        {
            return;
        }
        // The panel is closed before its content is removed and replaced.
        if (navPanel.isOpened())
        {
            navPanel.close();
        }

        navPanel.removeContent();
        menu.clear();
        if (titleController == null)
        {
            // With no title controller, the pane's title is set by a reflective call that names
            // the method.
            MethodCaller.invokeMethod(leftPanelNavPane, 
                    "setApplicationTitle", new String[]{getTitle(storefrontContext)});
        }
        else
        {
            titleController.setTitle(getTitle(storefrontContext));
        }

        menuContent = newMenuContent;
        // Each root node becomes a group header and its direct children become normal items;
        // deeper levels are not added.
        List<Node> groupNodes = menuContent.getRootNodes();
        for (Node node : groupNodes)
        {
            menu.addItem(node.getTitle(), NavigationPaneMenu.MenuItemType.GROUP_HEADER);
            final int childrenCount = node.getChildrenCount();
            for (int i = 0; i < childrenCount; i++)
            {
                Node childNode = node.getChild(i);
                NavigationPaneMenuItem menuItem = menu.addItem(childNode.getTitle(),
                        NavigationPaneMenu.MenuItemType.NORMAL);
                // The child id is stored as item data and read back as a String by the click
                // handler.
                menuItem.setData(childNode.getId());
            }
        }

        if (BuildConfig.DEBUG)
        {
            // Added after all data items, so the debug entry always sits at the bottom.
            menu.addItem(DEBUG_MENU_TITLE, NavigationPaneMenu.MenuItemType.NORMAL).setData("intent:#Intent;component=com.amazon.webapp/com.amazon.kindlestore.prefs.KindleStoreDebugMenu;end");
        }
        // The pane is attached again only after every item has been added.
        navPanel.setContent(leftPanelNavPane);
    }

    public boolean isVisible()
    {
        // Relies on setupLayout having created navListener.
        return navListener.visible;
    }
}
