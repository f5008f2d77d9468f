/*
 * An ordered list of type rules. classify returns the type of the first rule that matches, or
 * FILE_UNKNOWN.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;

import java.util.Iterator;
import java.util.LinkedList;

public final class FileTypeRules {

	private final LinkedList rules;

	public FileTypeRules() {
		rules = new LinkedList();
	}

	public final void addRule(ContentType category) {
		rules.add(new FileTypeRule(category));
	}

	public final boolean accepts(String name) {
		// With no rules every name is accepted; otherwise at least one rule must match.
		return rules.isEmpty() || classify(name) != ContentType.FILE_UNKNOWN;
	}

	public final ContentType classify(String name) {
		ContentType match = ContentType.FILE_UNKNOWN;
		final Iterator iter = rules.iterator();
		while (iter.hasNext()) {
			final FileTypeRule rule = (FileTypeRule) iter.next();
			if (rule.matches(name)) {
				match = rule.getType();
				break;
			}
		}
		return match;
	}
}
