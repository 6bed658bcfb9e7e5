/*
 * Jackson-built holder pairing a title with the sort choices, read from the "options" JSON key and
 * exposed as a read-only list.
 */
package com.amazon.kindlestore.widget.headerbar.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class SortOptions
{
	private String	title;
	private List<RefinementItem>	options;

	public SortOptions(	@JsonProperty("title") 		String			title, 
						@JsonProperty("options")	List<RefinementItem>	options)
	{
		this.title   = title;
		this.options = options;
	}
	
	/**
	 * The view reflects the stored list and rejects add and remove calls.
	 */
	public List<RefinementItem> getSortOptions()
	{
		return Collections.unmodifiableList(this.options);
	}
	
	public String getTitle()
	{
		return this.title;
	}
}
