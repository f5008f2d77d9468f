package com.telteno.mobile.sync.journal;

/**
 * Receives progress and results of a journal download.
 */
public interface JournalProgressListener
{
	/**
	 * Called when update process is complete.
	 *
	 * @param hasRows Whether the update contains changes that require display
	 * update.
	 */
	void onDone(boolean isLocal, boolean hasRows);

	/**
	 * Update progress in entry count.
	 *
	 * @param current Number of entries received
	 * @param total   Total number of entries
	 */
	void onByteProgress(long current, long total);

	/**
	 * Reports the codes of a failed journal request.
	 *
	 * @param statusCode HTTP status code
	 * @param errorCode  Error code from the response, or 0 if none
	 */
	void onCountProgress(int statusCode, int errorCode);

	/**
	 * Called when the journal update fails.
	 *
	 * @param e		 Exception
	 */
	void onError(Exception e);
}
