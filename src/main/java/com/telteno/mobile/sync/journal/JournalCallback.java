/*
 * Reports whether a journal cache write finished or which exception stopped it.
 */
package com.telteno.mobile.sync.journal;

public interface JournalCallback
{
	void onSuccess();

	void onError(Exception cause);
}
