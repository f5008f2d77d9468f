/*
 * Applies one journal page response to its processor's paging state, then hands the page to
 * processResponse. Failures go to the processor's callback as an SmsException.
 */
package com.telteno.mobile.sync.backup;

import static com.telteno.mobile.sync.util.Logger.logError;
import static com.telteno.mobile.sync.util.Logger.logVerbose;

import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.sms.SmsException;

import java.util.List;

final class JournalResponseHandler implements RequestCallback {
	final FsioJournalProcessor processor;
	
	JournalResponseHandler(FsioJournalProcessor processor) {
		super();
		this.processor = processor;
	}

	/**
	 * New response received from journal.
	 */
	@Override
	public final void onRequestDone(BackendRequest response) {
		if (response.isSuccessful()) {
			JournalPage responsePage = ((JournalRequest) response).getResponse();
			Long log1 = responsePage.getLatestJournalId();
			// A negative latest id, once stored as lastKey, also makes isComplete true.
			if (log1 != null && log1 < 0) {
				logVerbose("FsioJournalProcessorBase", "empty journal received, all done");
			}
			int responseTotal = responsePage.getTotal();
			List responseEntries = responsePage.getEntries();
			((FsioJournalProcessor) this.processor).fetchedCount += responseEntries.size();

			

			Long newMax = responsePage.getJournalMax();
			// Only the first successful page sets maxKey. A skippable processor then returns here
			// without updating lastKey or calling processResponse.
			if (((FsioJournalProcessor)this.processor).maxKey == null) {
				((FsioJournalProcessor)this.processor).maxKey = newMax;

				if (this.processor.isSkippable()) {
					return;
				}
			}

			// With entries, lastKey moves to the page's latest journal id and totalCount takes the
			// first positive total. An empty page sets lastKey to maxKey, so isComplete becomes
			// true: with maxKey 10, lastKey 10 gives 11 >= 10.
			if (!responseEntries.isEmpty()) {
				((FsioJournalProcessor)this.processor).lastKey = log1;
				if (responseTotal > 0) {
					logVerbose("FsioJournalProcessorBase", "total in response: " + responseTotal);
					if (((FsioJournalProcessor)this.processor).totalCount == 0) {
						logVerbose("FsioJournalProcessorBase", "total in whole journal: " + responseTotal);
						((FsioJournalProcessor)this.processor).totalCount = responseTotal;
					}
				} 
			} else {
				((FsioJournalProcessor)this.processor).lastKey = ((FsioJournalProcessor)this.processor).maxKey;
			}
			((FsioJournalProcessor)this.processor).pendingRequest = null;
			// Called after the keys are updated and pendingRequest is cleared, so the subclass
			// sees this page's state.
			this.processor.processResponse(responsePage);
		} else {
			logError("FsioJournalProcessorBase", "Failure: " + response.getFailure());
			((FsioJournalProcessor)this.processor).callback.onError(new SmsException(ErrorMessages.getErrorMessage(
					SyncApplication.getAppContext(), response.getFailure())));
		}
	}
}
