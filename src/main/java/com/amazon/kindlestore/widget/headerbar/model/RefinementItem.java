/*
 * Carries one refinement choice as read from JSON: its id, its display name and whether it is
 * selected.
 */
package com.amazon.kindlestore.widget.headerbar.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RefinementItem
{
	private String	id;
	private String	name;
	private boolean	selected;

	/**
	 * Jackson binds each parameter to the JSON key named in its annotation, so it needs no setters
	 * or default constructor.
	 */
	public RefinementItem(	@JsonProperty("id")			String	id,
							@JsonProperty("name")		String	name,
							@JsonProperty("selected")	boolean	selected)
	{
		this.id			= id;
		this.name		= name;
		this.selected	= selected;
	}

	public String getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public boolean isSelected()
	{
		return this.selected;
	}
}
