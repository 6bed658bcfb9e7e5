package com.amazon.kindlestore.navpanel;

import com.amazon.kindlestore.StorefrontContext;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Container of navigation groups per StorefrontContext.
 * 
 */
@JsonDeserialize(using = NavPanelContainerDeserializer.class)
@JsonSerialize(using = NavPanelContainerSerializer.class)
public class NavPanelContainer {

	/**
	 * A null map is treated as an empty container by both getters rather than throwing.
	 */
	private Map<StorefrontContext, NavPanelGroup[]> navPanelData;

	public NavPanelContainer(Map<StorefrontContext, NavPanelGroup[]> navPanelData) {		
		this.navPanelData = navPanelData;
	}
	
	/**
	 * Gets the navigation panel groups for a storefront.
	 * 
	 * @param storeType StorefrontContext instance
	 * @return array of {@link NavPanelGroup} instances or null if the storefront isn't defined.
	 */
	public @CheckForNull NavPanelGroup[] getGroupsForStoreType(StorefrontContext storeType) {
		// Also null when the map has no entry for storeType.
		return (navPanelData == null) ? null : navPanelData.get(storeType); 
	}
	
	/**
	 * Gets all storefront panels contained in this container.
	 * 
	 * @return Collection of storefronts contained. The returned Collection object will never be null. 
	 */
	public Collection<StorefrontContext> getAllStorefronts() {
		// The key set reflects the backing map, so later changes to the map show through.
		return (navPanelData == null) ? Collections.<StorefrontContext>emptyList() : navPanelData.keySet();
	}
	
	@Override
	public String toString() {
		return getAllStorefronts().toString();
	}
}
