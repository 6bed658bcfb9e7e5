/*
 * Holds a category block that Jackson builds through the annotated constructor: a title plus
 * parent and child refinement lists, stored as given.
 */
package com.amazon.kindlestore.widget.headerbar.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class Categories
{
	private String	title;
	private List<RefinementItem>	parents;
	private List<RefinementItem>	children;

	public Categories(	@JsonProperty("title")		String			title,
						@JsonProperty("parents")	List<RefinementItem>	parents,
						@JsonProperty("children")	List<RefinementItem>	children)
	{
		this.title 		= title;
		this.parents	= parents;
		this.children 	= children;
	}

	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Returns a read-only view over the stored list, so callers cannot add or remove nodes through
	 * it.
	 */
	public List<RefinementItem> getParentNodes()
	{
		return Collections.unmodifiableList(this.parents);
	}

	public List<RefinementItem> getChildrenNodes()
	{
		return Collections.unmodifiableList(this.children);
	}
}
