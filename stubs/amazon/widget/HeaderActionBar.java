/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar over the store: navigation button, title and subtitle, search field, action buttons,
 * and the refine menus (each a titled button that shows its content in a popup).
 */
public class HeaderActionBar extends LinearLayout {
    public enum SearchState { OPEN, CLOSED }

    /** Which way the navigation button points. */
    public enum NavigationSetting { SIDE_PANEL }

    /** Told of clicks on the navigation button and the action items. */
    public interface OnHeaderActionBarClickListener {
        void onActionClick(MenuItem item);

        void onNavigationClick(NavigationSetting navigationSetting);
    }

    /** Told when the search field opens or closes. */
    public interface OnSearchStateChangeListener {
        void onSearchStateChange(SearchState previousState, SearchState currentState);
    }

    /** How a refine menu's pane looks. */
    public static class RefineMenuNavigationPaneConfiguration extends NavigationPane.NavigationPaneConfiguration {
    }

    /** The action button that opens the library. */
    public static class LibraryHeaderButton extends Button {
        public LibraryHeaderButton(Context context) {
            super(context);
            setText("Library");
        }
    }

    private final TextView title;
    private final TextView subtitle;
    private final AutoCompleteSearchView searchView;
    private final LinearLayout actions;
    private final LinearLayout refineMenus;
    private final LinearLayout refinePopup;
    private final List<OnSearchStateChangeListener> searchStateListeners = new ArrayList<OnSearchStateChangeListener>();
    private OnHeaderActionBarClickListener clickListener;
    private SearchState searchState = SearchState.CLOSED;
    private Menu actionsMenu;

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        Button navigation = new Button(context);
        navigation.setText("Menu");
        navigation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onNavigationClick(NavigationSetting.SIDE_PANEL);
                }
            }
        });
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        title = new TextView(context);
        subtitle = new TextView(context);
        titles.addView(title);
        titles.addView(subtitle);
        searchView = new AutoCompleteSearchView(context);
        actions = new LinearLayout(context);
        refineMenus = new LinearLayout(context);
        refinePopup = new LinearLayout(context);
        refinePopup.setOrientation(VERTICAL);
        refinePopup.setVisibility(GONE);
        top.addView(navigation);
        top.addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(actions);
        addView(top);
        addView(refineMenus);
        addView(refinePopup);
    }

    public void setOnHeaderActionBarClickListener(OnHeaderActionBarClickListener listener) {
        clickListener = listener;
    }

    public void addOnSearchStateChangeListener(OnSearchStateChangeListener listener) {
        searchStateListeners.add(listener);
    }

    public AutoCompleteSearchView getAutoCompleteSearchView() {
        return searchView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public String getSubtitle() {
        return subtitle.getText().toString();
    }

    public SearchState getSearchState() {
        return searchState;
    }

    public void setSearchState(SearchState state) {
        SearchState previous = searchState;
        searchState = state;
        if (previous != state) {
            for (OnSearchStateChangeListener l : new ArrayList<OnSearchStateChangeListener>(searchStateListeners)) {
                l.onSearchStateChange(previous, state);
            }
        }
    }

    /**
     * Inflates the menu and shows each item as a button: its action view, else its title.
     */
    public void setActionsMenu(int menuResource) {
        actionsMenu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuResource, actionsMenu);
        actions.removeAllViews();
        for (int i = 0; i < actionsMenu.size(); i++) {
            final MenuItem item = actionsMenu.getItem(i);
            View view = item.getActionView();
            if (view == null) {
                Button button = new Button(getContext());
                button.setText(item.getTitle());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onActionClick(item);
                        }
                    }
                });
                view = button;
            }
            actions.addView(view);
        }
    }

    public Menu getActionsMenu() {
        return actionsMenu;
    }

    /**
     * Adds a refine menu: a button with the title that shows its content below the bar.
     */
    public void addRefineContent(String menuTitle, final View content, boolean selected) {
        Button button = new Button(getContext());
        button.setText(menuTitle);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefineMenuPopup(content);
            }
        });
        refineMenus.addView(button);
        content.setVisibility(GONE);
        refinePopup.addView(content);
        if (selected) {
            showRefineMenuPopup(content);
        }
    }

    private void showRefineMenuPopup(View content) {
        for (int i = 0; i < refinePopup.getChildCount(); i++) {
            refinePopup.getChildAt(i).setVisibility(refinePopup.getChildAt(i) == content ? VISIBLE : GONE);
        }
        refinePopup.setVisibility(VISIBLE);
    }

    /**
     * @return true while refine menus are attached
     */
    public boolean hasRefineMenuPopup() {
        return refineMenus.getChildCount() > 0;
    }

    public void hideRefineMenuPopup() {
        refinePopup.setVisibility(GONE);
    }

    public void removeRefineMenus() {
        refineMenus.removeAllViews();
        refinePopup.removeAllViews();
    }
}
