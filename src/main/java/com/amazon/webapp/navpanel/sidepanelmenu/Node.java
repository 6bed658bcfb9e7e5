package com.amazon.webapp.navpanel.sidepanelmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The {@code Node} class is the generic node of the structure of the side
 * panel menu.
 * </p>
 * 
 * <p>
 * {@code Node} implements the {@code Comparable} interface so instances of 
 * {@code Node} can be compared with one another and then placed in a {@code Collection}
 * which supports sorting. Sorting of the {@code Node} class is done by
 * the priority of each individual {@code Node}, with the shop group first.
 * </p>
 * 
 */
public class Node implements Comparable<Node>{

    /**
     * A node whose ID starts with this prefix sorts before all others in compareTo, whatever its
     * priority.
     */
    private static final String SHOP_GROUP_ID_PREFIX = "tablet_side_panel";
    private String              mId;
    private String              mParentId;
    /**
     * This can be null while mParentId is set; the node is then an orphan.
     */
    private Node                mParent;
    private final List<Node>    mChildren = new ArrayList<Node>();
    private String              mTitle;
    private int                 mPriority;
    private String              mDebug;

    public String getId() {
        return mId;
    }
    
    public Node setId(String id) {
        this.mId = id;
        return this;
    }
    
    public String getParentId() {
        return mParentId;
    }

    public Node setParentId(String parentId) {
        this.mParentId = parentId;   
        return this;
    }
    
    public String getTitle() {
        return mTitle;
    }

    public Node setTitle(String title) {
        this.mTitle = title;
        return this;
    }
    
    public int getPriority() {
        return mPriority;
    }
    
    public Node setPriority(int priority) {
        this.mPriority = priority;
        return this;
    }
    
    public String getDebug() {
        return mDebug;
    }
    
    public Node setDebug(String debug) {
        this.mDebug = debug;
        return this;
    }
    
    public Node getParent() {
        return mParent;
    }
    
    public Node setParent(Node parentNode) {
        this.mParent = parentNode;
        return this;
    }

    @Override
    public String toString() {
        return "Node [mId=" + mId + ", mParentId=" + mParentId
                + ", mParent == NULL? " + (null == mParent)
                + ", mTitle=" + mTitle + ", mPriority=" + mPriority 
                + ", mDebug=" + mDebug + 
                ", getChildrenCount()=" + getChildrenCount() + "]";
    }

    public Node getChild(final int index) {
        return mChildren.get(index);
    }
    
    /**
     * Children stay in ascending priority, and a new child goes before the first sibling with
     * equal or higher priority. With priorities 1, 3, 3, 5, adding 3 lands at index 1, ahead of
     * both existing 3s. Only priority is used here, not the shop prefix rule. The insertion index
     * is returned.
     */
    public int addChild(final Node child) {
        for (int i=0; i < mChildren.size(); i++) {
            if (child.getPriority() <= mChildren.get(i).getPriority()) {
                mChildren.add(i, child);
                return i;
            }
        }
        
        // If no earlier position was found, add to end.
        mChildren.add(child);
        return mChildren.size() - 1;
    }
    
    int removeChild(final Node child) {
        // Node does not override equals, so this matches by identity. It returns -1 when the child
        // is absent.
        final int index = mChildren.indexOf(child);
        mChildren.remove(child);
        return index;
    }
    
    public int getChildrenCount() {
        return mChildren.size();
    }
    
    /**
     * Returns a negative integer, zero, or a positive number when this node
     * is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(Node another) {
        // Equal IDs skip the prefix rule, so a node compares 0 with itself. Two different IDs with
        // equal priority, neither in the shop group, also compare 0, and a TreeSet treats them as
        // one element.
        if (!another.getId().equals(getId())) {
            if (getId().startsWith(SHOP_GROUP_ID_PREFIX) && !another.getId().startsWith(SHOP_GROUP_ID_PREFIX)) {
                // We're the shop site group, always first.
                return -1;
            } else if (another.getId().startsWith(SHOP_GROUP_ID_PREFIX) && !getId().startsWith(SHOP_GROUP_ID_PREFIX)) {
                // The other node is the shop group, always first.
                return 1;
            }
        }
        
        return getPriority() - another.getPriority();
    }
}
