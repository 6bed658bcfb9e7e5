/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field that asks its provider for suggestions as the user types and reports a submitted
 * query, typed or picked.
 */
public class AutoCompleteSearchView extends AutoCompleteTextView {
    /** Told of a submitted or cleared query. */
    public interface QueryListener {
        void onQuerySubmit(String searchQuery, String selectedSuggestion, int suggestionId);

        void onQueryClear();
    }

    /** Gives the suggestions for what was typed; called off the UI thread. */
    public interface SuggestionProvider {
        List<String> getSuggestions(String query);
    }

    private final List<QueryListener> queryListeners = new ArrayList<QueryListener>();
    private SuggestionProvider suggestionProvider;
    private List<String> suggestions = new ArrayList<String>();

    public AutoCompleteSearchView(Context context) {
        super(context);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setThreshold(1);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                for (QueryListener l : queryListeners) {
                    l.onQuerySubmit(getText().toString(), null, -1);
                }
                return true;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String picked = String.valueOf(parent.getItemAtPosition(position));
                for (QueryListener l : queryListeners) {
                    l.onQuerySubmit(getText().toString(), picked, position);
                }
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    for (QueryListener l : queryListeners) {
                        l.onQueryClear();
                    }
                } else if (enoughToFilter()) {
                    fetchSuggestions(s.toString());
                }
            }
        });
    }

    public void addQueryListener(QueryListener listener) {
        queryListeners.add(listener);
    }

    public void setSearchSuggestionProvider(SuggestionProvider provider) {
        suggestionProvider = provider;
    }

    public void setQueryText(String text) {
        setText(text);
    }

    public void setQueryHint(String hint) {
        setHint(hint);
    }

    /**
     * @return the suggestions the provider gave for the last text typed
     */
    public List<String> getSuggestions() {
        return suggestions;
    }

    private void fetchSuggestions(final String query) {
        final SuggestionProvider provider = suggestionProvider;
        if (provider == null) {
            return;
        }
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return provider.getSuggestions(query);
            }

            @Override
            protected void onPostExecute(List<String> result) {
                suggestions = result == null ? new ArrayList<String>() : result;
                setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line,
                        suggestions));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
