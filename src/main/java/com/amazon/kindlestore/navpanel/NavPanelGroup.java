/*
 * Immutable JSON model of one named, prioritized group of nav panel items; Jackson builds it
 * through the annotated constructor, and NON_EMPTY leaves out a null or empty name and item array
 * when writing.
 */
package com.amazon.kindlestore.navpanel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value=JsonInclude.Include.NON_EMPTY)
public class NavPanelGroup {

    private String groupName;

    private int groupPriority;

    private NavPanelGroupItem[] groupItems;

    public NavPanelGroup(@JsonProperty("groupName") String groupName, @JsonProperty("groupPriority") int groupPriority,
                         @JsonProperty("groupItems") NavPanelGroupItem[] groupItems) {

        this.groupName = groupName;
        this.groupPriority = groupPriority;
        this.groupItems = groupItems;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupPriority() {
        return this.groupPriority;
    }

    public NavPanelGroupItem[] getGroupItems() {
        return groupItems;
    }

    @Override
    public String toString() {
        // For example, the name "Books" with three items gives "group=Books, 3 items"; a null item
        // array counts as 0.
        return String.format("group=%s, %d items", groupName, groupItems == null ? 0 : groupItems.length);
    }
}
