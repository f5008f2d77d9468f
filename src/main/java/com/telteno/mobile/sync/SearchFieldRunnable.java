/*
 * Runnable that reports a search field's trimmed text to its callback.
 */
package com.telteno.mobile.sync;

final class SearchFieldRunnable implements Runnable {

	final SearchField field;

	SearchFieldRunnable(SearchField field) {
		this.field = field;
	}

	@Override
	public final void run() {
		if (field.callback != null) {
			
			String text = field.getText().toString().trim();

			// Empty or whitespace-only text, such as "   ", trims to "" and is reported as null.
			if (text.length() < 1) {
				field.callback.onSelect(null);
			} else {
				field.callback.onSelect(text);
			}
		}
	}
}
