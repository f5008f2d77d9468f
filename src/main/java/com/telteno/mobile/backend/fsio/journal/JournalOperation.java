/*
 * Maps a journal entry's operation text to a constant by comparing labels without regard to case.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.sync.util.Logger;

public enum JournalOperation {
	
	Create("create"),
	Update("update"),
	Delete("delete"),
	Rename("rename"),
	Resync("resync"),
	Unsupported("unsupported");
	
	private String label;
	
	JournalOperation(String label) {
	    this.label = label;
	}
	
	/**
	 * Returns the first constant whose label matches, so UPDATE gives Update. Null or unknown text
	 * is logged and gives Unsupported, never null.
	 */
	static JournalOperation parseOperation(String text) {
		for(JournalOperation operation : JournalOperation.values()) {
			if(operation.label.equalsIgnoreCase(text)) {
				return operation;
			}
		}
		Logger.logError(JournalEntry.TAG, "given value \"" + text + "\" is not an operation");
		return Unsupported;
	}
	
}
