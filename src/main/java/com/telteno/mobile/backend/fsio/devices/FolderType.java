/*
 * Folder types. parse lowercases the input with Locale.US and maps null or unrecognised names to
 * unknown.
 */
package com.telteno.mobile.backend.fsio.devices;

import java.util.Locale;

public enum FolderType {
	
	physical,
	sync,
	cloud,
	unknown;
	
	public final static FolderType parse(String category) {
		FolderType result;
		try {
			result = valueOf(category.toLowerCase(Locale.US));
		} catch (Exception ex) {
			result = unknown;
		}
		return result;
	}
}
