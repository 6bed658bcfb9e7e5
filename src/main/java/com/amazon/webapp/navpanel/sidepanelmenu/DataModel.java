package com.amazon.webapp.navpanel.sidepanelmenu;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Class used to store a copy of the navigation menu data in order to provide
 * a single source of data throughout the entire navigation menu.
 * </p>
 */
public class DataModel {

	public static final String TAG = DataModel.class.getSimpleName();

	// List of listeners interested in changes to {@code DataModel}.
	private final Set<ChangeListener> mChangeListeners =
			Collections.newSetFromMap(new ConcurrentHashMap<ChangeListener, Boolean>());

	// List of listeners interested in enqueuing tasks.
	private final Set<TaskListener> mTaskListeners = new HashSet<TaskListener>();

	// Maps item IDs to their nodes.
	private final Map<String, Node> mItemIdToNodeMap = new HashMap<String, Node>();

	// List of root items - items with no parent ID.
	private final Set<Node> mRootNodes = new TreeSet<Node>();

	// List of pseudo orphans - items that have a non-{@code null} parent ID,
	// but that parent ID is unknown.
	private final Set<Node> mOrphanNodes = new HashSet<Node>();

	// Keeps track of tasks, in order of insertion, that is to be run at a later
	// time.
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();

	// Flag for whether or not menu updates are paused. By default, updates are
	// not paused.
	private volatile Boolean mUpdatesPaused = Boolean.valueOf(false);

	/**
	 * Every tree change runs as a task on this main-thread handler, so the ID map, root set and
	 * orphan set are only changed on that thread. The public add, remove and clear methods only
	 * post.
	 */
	private final Handler mHandler;

	public DataModel() {
		Log.d(TAG, "Created new DataModel.");
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Add a menu item to the menu or update an existing menu item. Any updates
	 * to the data model are posted to the main thread. Hence, when this method
	 * is called, the only next assumption that can be made is that the request
	 * to add (or update) a menu item has been successfully queued
	 * 
	 * @param menuItem
	 *            Menu item to add or update.
	 */
	public void addOrUpdateMenuItem(MenuItem menuItem) {
		synchronized (mUpdatesPaused) {
			Log.d(TAG,
					"Posting task to add or update of menu item - itemId: "
							+ menuItem.getId() + ", parentId: "
							+ menuItem.getParentId());
			// The task reads the item when it runs, not now. The parent does not need to exist
			// yet: an unknown parent ID makes the item an orphan until that parent is added.
			mHandler.post(new AddOrUpdateMenuItemTask(
					menuItem));
		}
	}

	/**
	 * Remove a menu item from the data model. Any updates to the data model are
	 * posted to the main thread. Hence, when this method is called, the only
	 * next assumption that can be made is that the request to remove a menu
	 * item has been successfully queued
	 * 
	 * @param itemId
	 *            The item ID of the menu item to remove.
	 */
	public void removeMenuItem(String itemId) {
		synchronized (mUpdatesPaused) {
			Log.d(TAG, "Posting task to remove menu item - itemId: " + itemId);
			// Removing an ID that is not in the model does nothing when the task runs.
			mHandler.post(new RemoveMenuItemTask(itemId));
		}
	}

	/**
	 * Clears all menu items from memory. Any updates to the data model are
	 * posted to the main thread. Hence, when this method is called, the only
	 * next assumption that can be made is that the request to clear the menu
	 * has been successfully queued
	 */
	public void clear() {
		synchronized (mUpdatesPaused) {
			Log.d(TAG,
					"Removing all pending tasks and posting task to clear menu.");

			//cancel all pending tasks
			mHandler.removeCallbacksAndMessages(null);
			// Dropping pending posts first means no add or remove still waiting in the handler can
			// run after this clear. Tasks already held in mTasks during a pause are not touched
			// and run after resume.
			mHandler.post(new ClearMenuTask());
		}
	}

	/**
	 * Adds a change listener for change notification when {@code DataModel}
	 * changes.
	 * 
	 * @param listener
	 *            Change listener to add.
	 */
	public void addChangeListener(ChangeListener listener) {
		if (listener == null) {
			Log.d(TAG, "Attempted to add null change listener. Ignored.");
		} else {
			final boolean added = mChangeListeners.add(listener);
			if (added) {
				Log.d(TAG, "Change listener added.");
			} else {
				Log.d(TAG,
						"Attempted to added change listener, but nothing was added.");
			}
		}
	}

	/**
	 * Adds a task listener for a notification whenever a task is queued due to
	 * updates being paused.
	 * 
	 * @param listener
	 *            Task listener to add.
	 */
	void addTaskListener(TaskListener listener) {
		if (listener == null) {
			Log.d(TAG, "Attempted to add null task listener. Ignored.");
		} else {
			final boolean added = mTaskListeners.add(listener);
			if (added) {
				Log.d(TAG, "Task listener added.");
			} else {
				Log.d(TAG,
						"Attempted to added task listener, but nothing was added.");
			}
		}
	}

	/**
	 * Removes a task listener.
	 * 
	 * @param listener
	 *            Task listener to remove.
	 */
	void removeTaskListener(TaskListener listener) {
		final boolean removed = mTaskListeners.remove(listener);
		if (removed) {
			Log.d(TAG, "Task listener removed.");
		} else {
			Log.d(TAG,
					"Attempted to remove task listener, but nothing was removed.");
		}
	}

	/**
	 * Method to return the root nodes of the menu item structure.
	 * 
	 * @return Set of children of the root node.
	 */
	public Set<Node> getRootNodes() {
		// This is the live TreeSet, not a copy. It is changed on the main thread, so read it
		// there.
		return mRootNodes;
	}

	/**
	 * Pauses updates to the data model.
	 */
	void pauseUpdates() {
		synchronized (mUpdatesPaused) {
			// The flag is read inside each task when it runs, so a task posted before this call is
			// still held back.
			mUpdatesPaused = Boolean.valueOf(true);
			Log.d(TAG, "Updates paused.");
		}
	}

	/**
	 * Resumes updates to the data model.
	 */
	void resumeUpdates() {
		synchronized (mUpdatesPaused) {
			mUpdatesPaused = Boolean.valueOf(false);
			Log.d(TAG, "Updates resumed.");

			// run any enqueued tasks
			while (!mTasks.isEmpty()) {
				// Each task is posted at the front, newest first, which keeps them in insertion
				// order ahead of everything else queued. With A, B, C held, C is posted, then B
				// before it, then A, giving A, B, C.
				mHandler.postAtFrontOfQueue(mTasks.pollLast());
				Log.d(TAG, "An enqueued task has been posted.");
			}
		}
	}

	String logCurrentState() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("--- DEBUG OUTPUT ---\n");
		stringBuilder.append("- In Tree -\n");

		for (final Node node : mRootNodes) {
			recurseLog(stringBuilder, 0, node);
		}

		stringBuilder.append("- Orphans -\n");

		for (final Node node : mOrphanNodes) {
			// Orphans are printed with their subtrees, since a removed node's children become
			// orphans with their own children still attached.
			recurseLog(stringBuilder, 0, node);
		}
		return stringBuilder.toString();
	}

	/**
	 * Helper method to help print children.
	 */
	private void recurseLog(StringBuilder stringBuilder, int level, Node node) {
		if (null != node) {
			for (int i = 0; i < level; i++) {
				// Indent by depth: level 2 prints " - -" before the node.
				stringBuilder.append(" -");
			}

			stringBuilder.append(node + "\n");

			final int size = node.getChildrenCount();

			for (int i = 0; i < size; i++) {
				final Node nodeChild = node.getChild(i);
				recurseLog(stringBuilder, level + 1, nodeChild);
			}
		}
	}

	/**
	 * Helper method to notify all listeners of the {@code DataModel} change.
	 */
	private void notifyChangeListeners() {
		for (final ChangeListener listener : mChangeListeners) {
			// The set is backed by a ConcurrentHashMap, so a listener can be added from another
			// thread during this loop without a ConcurrentModificationException.
			listener.onDataModelChanged();
		}
	}

	/**
	 * Helper method to add a new menu item to the data structure.
	 * 
	 * @param menuItem
	 *            Menu item to add.
	 */
	private void createNode(MenuItem menuItem) {
		Log.d(TAG,
				"Creating node - itemId: " + menuItem.getId() + ", parentId: "
						+ menuItem.getParentId());
		boolean modelChanged = false;
		final Node node = new Node();
		// This is null both when the parent ID is null and when it is not yet known; the branches
		// below use getParentId to tell these cases apart.
		final Node parentNode = mItemIdToNodeMap.get(menuItem.getParentId());

		// copy constructor
		node.setId(menuItem.getId());
		node.setParentId(menuItem.getParentId());
		node.setPriority(menuItem.getPriority());
		node.setTitle(menuItem.getTitle());
		node.setParent(parentNode);
		node.setDebug(menuItem.getDebug());

		// The node is registered before adoption, so a child that arrives after this call attaches
		// directly instead of becoming an orphan.
		mItemIdToNodeMap.put(menuItem.getId(), node);

		// case 1: no parent, therefore a root
		// case 2: orphaned node
		// case 3: child of a known parent
		if (node.getParentId() == null) {
			// A root that compares 0 against an existing root (same priority, neither in the shop
			// group) is not added to the TreeSet, though it stays in the ID map.
			addRootNode(node);
			Log.d(TAG, "Menu item added as a group.");
			modelChanged = true;
		} else if (null == parentNode) {
			// Orphans are not in the visible tree, so adding one alone does not notify listeners.
			mOrphanNodes.add(node);
			Log.d(TAG, "Menu item added as an orphan.");
		} else {
			parentNode.addChild(node);
			Log.d(TAG,
							"Menu item added as child of parent menu item with title: "
									+ parentNode.getTitle() + " and id: "
									+ parentNode.getId() + ".");
			modelChanged = true;
		}

		// check for orphans whose parent ID is this node and make it so this
		// node
		// adopts the orphan
		final Iterator<Node> orphanIterator = mOrphanNodes.iterator();
		while (orphanIterator.hasNext()) {
			final Node orphanNode = orphanIterator.next();
			if (orphanNode.getParentId().equals(node.getId())) {
				orphanNode.setParent(node);
				node.addChild(orphanNode);
				Log.d(TAG,
						"Former orphan menu item with title: "
								+ orphanNode.getTitle() + " and id: "
								+ orphanNode.getId()
								+ " added to parent menu item with title: "
								+ node.getTitle() + " and id: " + node.getId()
								+ ".");
				modelChanged = true;
				// Removing through the iterator keeps the loop valid while the orphan set shrinks.
				orphanIterator.remove();
			}
		}

		// only notify listeners when an actual change has been made to the data
		// model
		if (modelChanged) {
			notifyChangeListeners();
		}
	}

	/**
	 * Helper method for adding a root node.
	 * 
	 * @param node
	 *            Node to add
	 * @return Returns {@code true} if node was added.
	 */
	private boolean addRootNode(Node node) {
		return mRootNodes.add(node);
	}

	/**
	 * Helper method for removing a root node.
	 * 
	 * @param node
	 *            Node to remove
	 * @return Returns {@code true} if node was removed.
	 */
	private boolean removeRootNode(Node node) {
		return mRootNodes.remove(node);
	}

	/**
	 * Helper method to update an existing node.
	 * 
	 * @param updatedMenuItem
	 *            Updated menu item.
	 * @param existingNode
	 *            Node to update the properties of.
	 */
	private void updateNode(MenuItem updatedMenuItem, Node existingNode) {
		Log.d(TAG,
				"Updating node - itemId: " + updatedMenuItem.getId()
						+ ", parentId: " + updatedMenuItem.getParentId());
		boolean nodeUpdated = false;
		final String oldTitle = existingNode.getTitle();
		final String newTitle = updatedMenuItem.getTitle();
		existingNode.setTitle(newTitle);
		existingNode.setDebug(updatedMenuItem.getDebug());

		if (!oldTitle.equals(newTitle)) {
			// menu item title has changed
			nodeUpdated = true;
		}

		final Node oldParentNode = existingNode.getParent();
		final Node newParentNode =
				mItemIdToNodeMap.get(updatedMenuItem.getParentId());

		existingNode.setParent(newParentNode);
		existingNode.setParentId(updatedMenuItem.getParentId());

		final int oldPriority = existingNode.getPriority();
		final int newPriority = updatedMenuItem.getPriority();
		existingNode.setPriority(newPriority);

		// Parents are compared by reference. The ID map holds one Node per ID, so the same parent
		// ID yields the same object.
		if (oldParentNode != newParentNode) {

			if (null == oldParentNode) {
				// there is currently a new parent, remove node from being a
				// root or an orphan; the TreeSet lookup needs the priority it was sorted by
				existingNode.setPriority(oldPriority);
				removeRootNode(existingNode);
				mOrphanNodes.remove(existingNode);
				existingNode.setPriority(newPriority);
				// newParentNode is non-null here because it differs from the null oldParentNode.
				newParentNode.addChild(existingNode);
			} else if (null != newParentNode) {
				// move node from child of one parent to child of the other
				oldParentNode.removeChild(existingNode);
				newParentNode.addChild(existingNode);
			} else {
				// node was previously a child of a parent, now belongs to null
				// parent. Make it a root node.
				oldParentNode.removeChild(existingNode);
				addRootNode(existingNode);
			}

			// menu item has been moved to a different parent node
			nodeUpdated = true;
		} else if (oldPriority != newPriority) {

			if (existingNode.getParentId() == null) {
				// node was updated without changing parents, but the priority
				// was updated. Removing (with the old priority) and adding the
				// node will put it in the correct position in the TreeSet.
				existingNode.setPriority(oldPriority);
				removeRootNode(existingNode);
				existingNode.setPriority(newPriority);
				addRootNode(existingNode);
			} else if (existingNode.getParent() != null) {
				// node was updated in priority, but it is not a root node;
				// an orphan, with no parent node yet, only keeps its new priority
				final Node parentNode = existingNode.getParent();
				// Removing and then adding re-sorts the child list, since addChild places a child
				// by priority only on insertion.
				parentNode.removeChild(existingNode);
				parentNode.addChild(existingNode);
			}

			// menu item priority has been updated
			nodeUpdated = true;
		}

		if (nodeUpdated == true) {
			notifyChangeListeners();
		}
	}

	/**
	 * Method to enqueue the task that was unable to run due to the data model
	 * being paused.
	 * 
	 * @param runnable
	 *            Task to re-run when updates to the data model are resumed
	 */
	private void enqueueTask(Runnable runnable) {
		// resumeUpdates replays held tasks in this insertion order.
		mTasks.add(runnable);

		// notification of task enqueued
		Iterator<TaskListener> listenerIterator = mTaskListeners.iterator();
		while (listenerIterator.hasNext()) {
			TaskListener listener = listenerIterator.next();
			// Removal goes through the iterator, so a listener can stop listening by returning
			// true without breaking the loop.
			if (listener.onTaskEnqueued()) {
				// listener is now finished, so we can remove them
				listenerIterator.remove();
			}
		}
	}

	interface TaskListener {

		/**
		 * Notification that a task has been queued due to the data model being
		 * paused.
		 * 
		 * @return
		 *            Returns {@code true} if listener is no longer listening
		 *            for queued tasks. Returns {@code false} if listener wishes
		 *            to continue listening.
		 */
		boolean onTaskEnqueued();
	}

	private class RemoveMenuItemTask implements Runnable {

		private final String mItemId;

		RemoveMenuItemTask(String itemId) {
			mItemId = itemId;
		}

		@Override
		public void run() {

			synchronized (mUpdatesPaused) {
				// The pause is checked when the task runs, not when it was posted. The task
				// re-queues itself, so this same instance runs on resume.
				if (mUpdatesPaused.booleanValue() == true) {
					Log.d(TAG, "Attempted to remove menu item ("
									+ mItemId
									+ "), but updates are paused. Enqueueing task for when updates are resumed.");
					enqueueTask(this);
				} else {
					Log.d(TAG, "Removing menu item - itemId: " + mItemId);
					final Node nodeToRemove = mItemIdToNodeMap.get(mItemId);

					// if node to remove exists, then remove it from data model
					if (null != nodeToRemove) {
						final String parentId = nodeToRemove.getParentId();
						boolean modelChanged = false;

						if (parentId == null) {

							// remove root node, data model changed
							removeRootNode(nodeToRemove);
							modelChanged = true;
						} else {
							final Node parentNode = nodeToRemove.getParent();

							// A node with a parent ID but no parent Node is an orphan. Dropping it
							// changes nothing visible, so listeners are not notified.
							if (parentNode == null) {
								Log.d(TAG,
										"Removing from orphan list a node with itemId: "
												+ nodeToRemove.getId());
								mOrphanNodes.remove(nodeToRemove);
							} else {
								parentNode.removeChild(nodeToRemove);

								// remove child node, data model changed
								modelChanged = true;
							}
						}

						// orphan the children nodes of the node to be removed
						final int size = nodeToRemove.getChildrenCount();
						// Children keep their parent ID, so if an item with the removed ID is
						// added again, createNode re-adopts them.
						for (int i = 0; i < size; i++) {
							final Node childNode =
									nodeToRemove.getChild(i);
							childNode.setParent(null);
							mOrphanNodes.add(childNode);
						}

						mItemIdToNodeMap.remove(nodeToRemove.getId());

						// only notify listeners when an actual change has been
						// made to the data model
						if (modelChanged) {
							notifyChangeListeners();
						}
					}
				}
			}
		}
	}

	private class AddOrUpdateMenuItemTask implements Runnable {

		private final MenuItem mMenuItem;

		AddOrUpdateMenuItemTask(MenuItem menuItem) {
			mMenuItem = menuItem;
		}

		@Override
		public void run() {

			synchronized (mUpdatesPaused) {
				// Same run-time pause check and re-queue as in RemoveMenuItemTask.
				if (mUpdatesPaused.booleanValue() == true) {
					Log.d(TAG,
							"Attempted to add or update menu item ("
									+ mMenuItem.getId() + ", "
									+ mMenuItem.getTitle()
									+ "), but updates are paused. Enqueueing task for when updates are resumed.");
					enqueueTask(this);
				} else {
					Log.d(TAG,
							"Adding or updating menu item - itemId: "
									+ mMenuItem.getId() + ", parentId: "
									+ mMenuItem.getParentId());
					// An existing ID is updated in place, so anything holding this Node sees the
					// new values.
					Node node = mItemIdToNodeMap.get(mMenuItem.getId());

					//if it doesn't exist, then create it
					if (null == node) {
						createNode(mMenuItem);
					} else {
						updateNode(mMenuItem, node);
					}
				}
			}
		}
	}

	private class ClearMenuTask implements Runnable {

		@Override
		public void run() {

			synchronized (mUpdatesPaused) {
				if (mUpdatesPaused.booleanValue() == true) {
					Log.d(TAG,
							"Attempted to clear menu, but updates are paused. Enqueueing task for when updates are resumed.");
					enqueueTask(this);
				} else {
					Log.d(TAG, "Clearing data model.");

					mItemIdToNodeMap.clear();
					// Listeners are notified even when the model was already empty.
					mRootNodes.clear();
					mOrphanNodes.clear();

					//after clearing the data model, notify listeners of changes
					notifyChangeListeners();
				}

			}
		}
	}

	/**
	 * <p>
	 * When a change to the data model occurs, all registered listeners will be
	 * notified.
	 * </p>
	 */
	public static interface ChangeListener {

		/**
		 * <p>
		 * Invoked every time the data model has been changed.
		 * </p>
		 */
		void onDataModelChanged();
	}
}
