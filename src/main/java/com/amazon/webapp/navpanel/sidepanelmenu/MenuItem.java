package com.amazon.webapp.navpanel.sidepanelmenu;

//@see Node
public class MenuItem {

    /**
     * DataModel keys nodes by this ID, so a later item with the same ID updates the existing entry
     * instead of adding a second one.
     */
    private final String mId;
    /**
     * A null parent ID makes the item a root. A non-null ID not yet in the model makes it an
     * orphan, hidden until an item with that ID is added.
     */
    private final String mParentId;
    private final String mTitle;
    /**
     * Lower values are placed first among siblings and among roots.
     */
    private final int    mPriority;
    
    private final String mDebug;
    
    /**
     * Constructor for {@code MenuItem}.  The debug key of this item is set
     * to {@code null}.
     * 
     * @param id
     *          the id of the menu item.  Used to uniquely identify a menu item
     *          within the menu structure.
     * @param parent
     *          the parent id of the menu item.  The parent id is used to define
     *          the menu structure.
     * @param title
     *          the title of the menu item.
     * @param priority
     *          the priority of the menu item which is used to determine the
     *          position of where the item goes within the menu structure.
     */
    public MenuItem(String id, String parent, String title, int priority) {
        // Public callers cannot set a debug key; only code in this package can.
        this(id, parent, title, priority, null);
    }
    
    /**
     * Constructor for {@code MenuItem}.
     * 
     * @param id
     *          the id of the menu item.  Used to uniquely identify a menu item
     *          within the menu structure.
     * @param parent
     *          the parent id of the menu item.  The parent id is used to define
     *          the menu structure.
     * @param title
     *          the title of the menu item.
     * @param priority
     *          the priority of the menu item which is used to determine the
     *          position of where the item goes within the menu structure.
     * @param debugKey
     *          the debug key of the menu item.
     */
    MenuItem(String id, String parent, String title, int priority, String debugKey) {
        mId       = id;
        mParentId = parent;
        mTitle    = title;
        mPriority = priority;
        mDebug    = debugKey;
    }
    
    /**
     * <p>
     * Get the identifier assigned to this menu item.
     * </p>
     * <p>
     * The ID of the menu item cannot be changed once it has been associated
     * because that ID is used as the key to identify itself in the data model.
     * </p>
     * @return identifier String of the current menu item.
     */
    public String getId() {
        return mId;
    }
    
    public String getParentId() {
        return mParentId;
    }
    
    /**
     * <p>
     * Get the title of this menu item that shall be displayed on the user 
     * interface.
     * </p>
     * <p>
     * The title of the menu item cannot change and thus is {@code final}.
     * </p>
     * 
     * @return title of the {@code MenuItem}.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * <p>
     * Returns the priority of the menu item.
     * </p>
     * <p>
     * The priority of the menu item cannot change and thus is {@code final}.
     * </p>
     * 
     * @return priority of the {@code MenuItem}.
     */
    public int getPriority() {
        return mPriority;
    }
    
    String getDebug() {
        return mDebug;
    }
}
