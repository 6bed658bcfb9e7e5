/*
 * Jackson fills the map from the "versions" JSON object, and getVersion is the only lookup.
 */
package com.amazon.kindlestore.widget.headerbar.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Holds refinement data keyed by version number.
 **/
public class VersionedRefinements<T>
{
	private Map<Integer, T> versions;

	public VersionedRefinements(@JsonProperty("versions") Map<Integer, T> versions)
	{
		this.versions = versions;
	}

	/**
	 * Returns null both when no map was supplied and when the version is absent, e.g. versions {1:
	 * x} with getVersion(2).
	 */
	public T getVersion(int version)
	{
		return (this.versions != null) ? this.versions.get(version) : null;
	}
}
