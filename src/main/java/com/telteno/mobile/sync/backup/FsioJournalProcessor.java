package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logDebug;

import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;

import java.util.List;

/**
 * Pages through a journal. lastKey and maxKey track progress, and subclasses handle each page in
 * processResponse.
 */
public abstract class FsioJournalProcessor {
	
	private final LoginRequestManager fetcher;
	protected final JournalCallback callback;
	protected final String journalName;
	private final List journalTypes;
	
	/**
	 * Set while a request is in flight, so cancelPending has something to cancel.
	 */
	JournalRequest pendingRequest;
	protected Long maxKey;
	protected Long lastKey;
	protected int totalCount;
	int fetchedCount = 0;
	
	public FsioJournalProcessor(List journalTypes, String journalName, JournalCallback callback, LoginRequestManager fetcher) {
		this.journalTypes = journalTypes;
		this.journalName = journalName;
		this.callback = callback;
		this.fetcher = fetcher;
	}
	
	/*
	 * Starts fetching the journal from the beginning.
	 */
	protected void start() {
		// Resets paging keys. totalCount and fetchedCount are not reset, so repeated starts keep
		// adding to them.
		maxKey = null;
		lastKey = null;

		logDebug("FsioJournalProcessorBase", "start, types: " + journalTypes);
		fetchNext();
	}
	
	protected final void fetchNext() {
		logDebug("FsioJournalProcessorBase", "send next, last: " + lastKey + ", max: " 
				+ maxKey);
		if (!isComplete()) {
			// The same type list is passed for both type parameters.
			JournalRequest request = new JournalRequest(this.lastKey, this.maxKey, this.journalTypes, this.journalTypes);
			this.pendingRequest = request;
			fetcher.sendRequest(request, new JournalResponseHandler(this));
		} else {
			onAllFetched();
			// The count is reported after onAllFetched runs.
			callback.onCount(fetchedCount);
		}
	}
	/**
	 * Called when the journal is completely fetched.
	 */
	protected void onAllFetched() {
		logDebug("FsioJournalProcessorBase", "All journal entries fetched. New journal MAX: " + this.maxKey);	
	}

	/**
	 * Checks is the journal entry fetch complete.
	 */
	protected final boolean isComplete() {
		// Lists are zero based - therefore need to add 1 to last returned item 
		// in order to get the count of items.
		// When added 1 (which make the "last added item" to be "next item to be added"), should be equal or bigger to current MAX.
		// 
		// A negative last key also ends the fetch.
		return this.lastKey != null && (this.lastKey + 1 >= this.maxKey || this.lastKey < 0);
	}

	protected boolean isSkippable() {
		return false;
	}

	public void cancelPending() {
		if (this.pendingRequest != null) {
			fetcher.cancelRequest(this.pendingRequest);
		}
	}

	protected abstract void processResponse(JournalPage response);

}
