/*
 * Immutable reference to one content item by key. The three-argument form records a path and a
 * size, while the two-argument form leaves path null and size zero, which isFolder then reports as
 * a folder.
 */
package com.telteno.mobile.backend.fsio.lists;

public final class ContentRef  {

	private final String key;

	private final String name;

	private final String path;

	private final long size;

	public ContentRef(final String key, final String path, final long size) {
		this.key = key;
		this.path = path;
		this.size = size;
		this.name = null;
	}
	
	/**
	 * The second argument is stored as the name, not the path, so path stays null and isFolder
	 * returns true.
	 */
	public ContentRef(final String key, final String path) {
		this.key = key;
		this.path = null;
		this.size = 0;
		this.name = path;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getPath() {
		return this.path;
	}

	public final long getSize() {
		return this.size;
	}

	public final boolean isFolder() {
		return (this.path == null);
	}

}
