/*
 * A file name matches when the text after its last dot maps to this rule's type, for example
 * "a.tar.jpg" yields "jpg". Names without a dot never match.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;

final class FileTypeRule {

	private final ContentType type;

	public FileTypeRule(ContentType type) {
		this.type = type;
	}

	public final boolean matches(String name) {
		final int last = name.lastIndexOf('.');
		if (last >= 0) {
			final String ext = name.substring(last + 1);
			final ContentType category = FileTypes.fromExtension(ext);
			return type == category;
		}
		return false;
	}

	public final ContentType getType() {
		return type;
	}
}
