package com.amazon.webapp.navpanel;

import com.amazon.webapp.navpanel.sidepanelmenu.DataModel;
import com.amazon.webapp.navpanel.sidepanelmenu.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Class to contain the data necessary to populate the SidePanelMenu. Contains an array of the root menu nodes only.
 */
public class MenuContent {

	private List<Node> nodes;

	/**
	 * Copies only titles and ids into new nodes, so later changes to the source model do not show
	 * here. Roots follow the set's iteration order.
	 */
	public MenuContent(DataModel sourceDataModel) {
		// Convert from data model in to data model out
		if (sourceDataModel != null) {
			Set<Node> rootNodes = sourceDataModel.getRootNodes();
			nodes = new ArrayList<Node>();
			// Children are copied in reverse, so child 0 here is the source's last child. Two
			// instances built this way still compare equal.
			for (Node sourceRootNode : rootNodes) {
				// Create a new rootNode
				Node rootNode = new Node();
				// Add the title from the original root node
				rootNode.setTitle(sourceRootNode.getTitle());
				// Go through node children in reverse order adding new children
				// nodes containing just the title and id.
				for (int childIndex = sourceRootNode.getChildrenCount()-1; childIndex >= 0; childIndex--) {
					// Get the source child
					Node originalChild = sourceRootNode.getChild(childIndex);
					// Create new child node
					Node childNode = new Node();
					// Set the title
					childNode.setTitle(originalChild.getTitle());
					// Set the id
					childNode.setId(originalChild.getId());
					// Add child to rootNode
					rootNode.addChild(childNode);
				}
				// Add the root node to the tree.
				nodes.add(rootNode);
			}
		}
		// A null data model gives an empty list, so getRootNodes never returns null.
		if (nodes == null) {
			// If we don't have nodes at this point make some.
			nodes = new ArrayList<Node>();
		}
	}

	public List<Node> getRootNodes() {
		return nodes;
	}

	/**
	 * Compare another object to test for equality.
	 */
	@Override
	public boolean equals(Object obj) {
		// Initialize return value to false
		boolean retVal = false;
		// Check for correct object type and also check for null
		if (obj instanceof MenuContent) {
			MenuContent thatMenuContent = (MenuContent) obj;
			// Get a reference to this object
			// Get this nodes list
			List<Node> thisNodes = this.nodes;
			// Get that nodes list
			List<Node> thatNodes = thatMenuContent.nodes;
			// Check number of root nodes
			if (thisNodes.size() == thatNodes.size()) {
				// Roots are compared by position. The same roots in a different order are unequal.
				Iterator<Node> thisIterator = thisNodes.iterator();
				Iterator<Node> thatIterator = thatNodes.iterator();
				Node thisNode;
				Node thatNode;
				// Assume equality and disprove below.
				retVal = true;
				while (thisIterator.hasNext()) {
					// Get the next set of root nodes based on iterators
					thisNode = thisIterator.next();
					thatNode = thatIterator.next();
					// First check titles of the roots
					if (thisNode.getTitle().equals(thatNode.getTitle()) &&
							// If both root titles match then check number of children
							(thisNode.getChildrenCount() == thatNode.getChildrenCount())) {
						// Initial conditions met, now step through all child nodes
						int childCount = thisNode.getChildrenCount();
						for (int childIndex = 0; childIndex < childCount; childIndex++) {
							Node thisChild = thisNode.getChild(childIndex);
							Node thatChild = thatNode.getChild(childIndex);
							// Compare this child's title and Id against that child's title and id.
							if (!thisChild.getTitle().equals(thatChild.getTitle()) ||
									!thisChild.getId().equals(thatChild.getId())) {
								return false;
							}
						}
					}
					else {
						// This break is the only way a root mismatch clears retVal. A child
						// mismatch returns false directly.
						retVal = false;
						break;
					}
				}
			}
		}
		// Equality covers root titles, child counts, and child titles and ids. Root ids are not
		// compared.
		return retVal;
	}
}
