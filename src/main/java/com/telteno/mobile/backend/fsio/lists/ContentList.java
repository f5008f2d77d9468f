/*
 * Holds one content list's key, name, creation date and item types. Every instance shares the same
 * one-element type list, "file.any", and equality compares key, name and types but not the
 * creation date.
 */
package com.telteno.mobile.backend.fsio.lists;

import com.telteno.mobile.backend.net.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ContentList {

	/**
	 * Shared by all instances, and getTypes returns this list object itself, so a caller that
	 * changes it changes the types of every ContentList.
	 */
	private static final List DEFAULT_TYPES;

	static {
		DEFAULT_TYPES = new ArrayList(1);
		DEFAULT_TYPES.add("file.any");
	}

	private String key;
	private final String name;
	private final Date createdDate;
	private final List types;


	public ContentList(final String key) {
		this(key, null, null);
	}

	public ContentList(final String key, final String name,
	       final Date createdDate) {
		this.key = key;
		this.name = name;
		this.createdDate = createdDate;
		// There is no per-instance choice of types; every constructor path ends here.
		this.types = DEFAULT_TYPES;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getName() {
		return this.name;
	}

	public final Date getCreatedDate() {
		return this.createdDate;
	}

	public final List getTypes() {
		return this.types;
	}

	@Override
	public final boolean equals(final Object object) {
		// createdDate takes no part in the comparison, so two lists that differ only in date are
		// equal.
		if (object == null) { return false; }
		final ContentList other = (ContentList)object;
		return (StringUtil.equalStrings(this.key, other.key)
		        && StringUtil.equalStrings(this.name, other.name)
		        && StringUtil.equalLists(this.types, other.types));
	}

}
