package com.amazon.kindlestore.widget.headerbar;

import com.amazon.kindlestore.widget.headerbar.views.CharSequenceListItem;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.jscommunication.NativeHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener class used to handle changes in refinement widgets.
 */
public class RefinementChangeListener {
    private final RefineKindleStoreEvent event;
    private final String logTag;

    /**
     * Creates a new {@code RefinementChangeListener}.
     * 
     * @param event The event that must be sent to the native host.
     * @param logTag The log tag to use to log messages.
     */
    public RefinementChangeListener(RefineKindleStoreEvent event, String logTag) {
        // Both checks fail at construction, so onChange can never meet a null event or tag.
        if (event == null) {
            throw new IllegalArgumentException("event must not be null.");
        }

        if (logTag == null) {
            throw new IllegalArgumentException("logTag must not be null.");
        }

        this.event = event;
        this.logTag = logTag;
    }

    /**
     * Sends the id of the selected refinement to the native host.
     */
    public void onChange(CharSequenceListItem item) {
        // The item must be non-null; its id and name are logged before the event is sent.
        SWATLog.i(logTag,
                "Refinement clicked id => " + item.getId() + " name => " + item.getName());

        try {
            // The payload carries a single "id" field taken from the selected item.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", item.getId());
            // The event name is "refine." plus the event's name, for example
            // "refine.filterChanged".
            NativeHost
                    .getInstance()
                    .triggerNativeEvent("refine." + event.getEventName(), jsonObj.toString());
        } catch (JSONException je) {
            // If building the JSON fails, the error is logged and no event is sent.
            SWATLog.e(logTag, "Error creating json object", je);
        }
    }
}
