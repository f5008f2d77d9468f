/*
 * Lets a caller begin a journal download and cancel it later.
 */
package com.telteno.mobile.sync.journal;

public interface JournalDownloadControl
{

	void start();

	void cancel();
}
