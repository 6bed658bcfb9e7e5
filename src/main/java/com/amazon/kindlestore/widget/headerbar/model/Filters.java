/*
 * Jackson builds this holder of a titled list of filter refinement items; the constructor stores
 * both values as passed.
 */
package com.amazon.kindlestore.widget.headerbar.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class Filters
{
	private String	title;
	private List<RefinementItem>	filters;

	public Filters(	@JsonProperty("title")		String			title, 
					@JsonProperty("filters")	List<RefinementItem>	filters)
	{
		this.title 	 = title;
		this.filters = filters;
	}
	
	/**
	 * Read-only view over the stored list; writes through it throw UnsupportedOperationException.
	 */
	public List<RefinementItem> getFilters()
	{
		return Collections.unmodifiableList(this.filters);
	}
	
	public String getTitle()
	{
		return this.title;
	}
}
