/*
 * Names the three refinement change events; RefinementChangeListener prefixes getEventName's
 * string with "refine." when it triggers the native event.
 */
package com.amazon.kindlestore.widget.headerbar;

public enum RefineKindleStoreEvent {
    SortChanged("sortChanged"), FilterChanged("filterChanged"), CategoryChanged("categoryChanged");

    private final String eventName;

    private RefineKindleStoreEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
