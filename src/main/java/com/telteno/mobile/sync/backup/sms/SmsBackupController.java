package com.telteno.mobile.sync.backup.sms;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

/**
 * Controller for fetching local SMS messages and handing their hashes to the remote task. Uses member objects {@link SmsFetchTask} and {@link SmsRestoreJournalTask} to handle the actual processing.
 */
public class SmsBackupController implements SmsFetchListener, JournalCallback {

	/**
	 * Local fetches run INBOX, then SENT, then FETCH_REMOTE; each step is started from the
	 * callback of the one before it.
	 */
	public SmsBackupController(final String userId, final BackupObserver observer, final LoginRequestManager sessionManager) {
		this.userId = userId;
		this.observer = observer;
		this.remoteBackup = new SmsRestoreJournalTask(userId, this, sessionManager);
		this.pendingMessages = new HashSet<String>();
	}

	private BackupState state = BackupState.NOT_STARTED;

	private static final String TAG = SmsBackupController.class.getSimpleName();

	private final String userId;

	private int restoredCount;
	private int totalCount;
	private Exception lastError;

	private final SmsRestoreJournalTask remoteBackup;

	/** To store hashes of local sms */
	private final HashSet<String> pendingMessages;

	private BackupObserver observer;
	private SmsFetchTask fetchTask;

	/**
	 * Set new observer for this instance.
	 * 
	 * @param remote
	 *            The sms backup observer.
	 */
	public final void setObserver(final BackupObserver remote) {
		this.observer = remote;

		// A new observer receives current progress while work runs. A finished or failed state is
		// delivered once and then reset to NOT_STARTED.
		if (this.state.equals(BackupState.FETCH_LOCAL_INBOX) || this.state.equals(BackupState.FETCH_LOCAL_SENT) || this.state.equals(BackupState.FETCH_REMOTE)) {
			Logger.logDebug(TAG, String.format("setObserver: mRestoredCount:%d mTotalCount:%d", this.restoredCount, this.totalCount));
			// If we are running, send current information to new observer
			this.observer.onProgress(this.restoredCount, this.totalCount);
		} else if (this.state.equals(BackupState.DONE)) {
			this.state = BackupState.NOT_STARTED;
		} else if (this.state.equals(BackupState.ERROR)) {
			// Error occurred while new observer was not available, sending
			// that to new observer.
			this.observer.onFailure(this.lastError);
			this.state = BackupState.NOT_STARTED;
		}

	}

	/**
	 * @return Is the backup running?
	 */
	public final boolean isRunning() {
		return (!this.state.equals(BackupState.NOT_STARTED) && !this.state.equals(BackupState.DONE) && !this.state.equals(BackupState.ERROR));
	}

	/**
	 * Start local fetch
	 */
	public final void startLocalFetch() {
		// This assertion fails unless the previous run was reset to NOT_STARTED, either through
		// cancel or by setObserver after DONE or ERROR.
		Assert.assertEquals(BackupState.NOT_STARTED, this.state);
		Logger.logDebug(TAG, "Starting to fetch local inbox sms");

		this.totalCount = 0;
		this.restoredCount = 0;
		this.pendingMessages.clear();

		// A false flag makes the task return hashes only, which is what onFetched asserts on.
		this.fetchTask = new SmsFetchTask(this.userId, false, this);
		this.state = BackupState.FETCH_LOCAL_INBOX;
		this.fetchTask.execute(new SmsFolder[] { SmsFolder.INBOX });
	}

	/**
	 * Local fetch progress is not reported.
	 */
	@Override
	public final void onProgress(final Integer smssCount) {
	}

	/**
	 * Handles how an error during local message fetch should be handled.
	 * 
	 * @param ex
	 *            The thrown SmsException.
	 */
	@Override
	public final void onError(final SmsException ex) {
		Logger.logError(TAG, "Sms fetch failed, state: " + this.state + ", ex: " + ex);
		Assert.assertTrue(this.state == BackupState.FETCH_LOCAL_INBOX || this.state == BackupState.FETCH_LOCAL_SENT);

		this.state = BackupState.ERROR;
		this.lastError = ex;
		this.observer.onFailure(ex);
	}

	/**
	 * Called when a local SMS fetch is done. After the inbox, the sent messages are fetched; after those, the collected hashes are passed to the remote task.
	 * 
	 * @param localSmsHashes
	 *            The hashes acquired through local fetch.
	 */
	@Override
	public final void onFetched(final List messages, final List localSmsHashes) {
		Assert.assertNotNull(localSmsHashes);

		if (this.state == BackupState.FETCH_LOCAL_INBOX) {
			Logger.logDebug(TAG, "Found from inbox: " + localSmsHashes.size() + " messages");
			// The set removes duplicate hashes that appear in both inbox and sent.
			this.pendingMessages.addAll(localSmsHashes);

			Logger.logDebug(TAG, "Starting to fetch local sent sms");
			this.fetchTask = new SmsFetchTask(this.userId, false, this);
			this.state = BackupState.FETCH_LOCAL_SENT;
			this.fetchTask.execute(new SmsFolder[] { SmsFolder.SENT });
		} else {
			Assert.assertEquals(BackupState.FETCH_LOCAL_SENT, this.state);
			this.pendingMessages.addAll(localSmsHashes);

			Logger.logDebug(TAG, "Found from sent: " + localSmsHashes.size() + " messages, total: " + this.pendingMessages.size());
			Logger.logDebug(TAG, "Starting to fetch local sent sms");

			this.state = BackupState.FETCH_REMOTE;
			this.remoteBackup.startWithLocalHashes(this.pendingMessages);
		}
	}

	/**
	 * Called from {@link SmsRestoreJournalTask} when the remote processing is done.
	 * 
	 * @param pCount The restored count
	 */
	@Override
	public final void onCount(final int pCount) {
		Logger.logDebug(TAG, String.format("onSmsRetrievedFromFsio: pCount%d, old mRestoredCount:%d, mTotalCount:%d", pCount, this.restoredCount, this.totalCount));
		this.restoredCount = pCount;
		this.state = BackupState.DONE;
		this.observer.onRetrieved(pCount);
	}

	/**
	 * Called from {@link SmsRestoreJournalTask} to report progress.
	 * 
	 * @param pCurrentRange
	 *            The current count.
	 * @param pTotalCount
	 *            The total count.
	 */
	@Override
	public final void onRange(final int pCurrentRange, final int pTotalCount) {
		Logger.logDebug(TAG, String.format("onJournalProgress: pCurrentCount:%d pTotalCount:%d", pCurrentRange, pTotalCount));

		this.restoredCount = pCurrentRange;
		this.totalCount = pTotalCount;

		this.observer.onProgress(this.restoredCount, this.totalCount);
	}

	/**
	 * Called if anything exceptional occurs during the journal processing in {@link SmsRestoreJournalTask}.
	 * 
	 * @param ex
	 *            The thrown exception.
	 */
	@Override
	public final void onError(final Exception ex) {
		this.state = BackupState.ERROR;
		this.lastError = ex;
		this.observer.onFailure(ex);
	}

	/**
	 * Attempt to stop the ongoing backup.
	 */
	public final void cancel() {
		if (this.fetchTask != null) {
			this.fetchTask.cancel(true);
		}
		if (this.remoteBackup != null) {
			this.remoteBackup.cancelPending();
		}
		// The state resets without waiting for the tasks to stop, so isRunning() turns false
		// immediately.
		this.state = BackupState.NOT_STARTED;
		this.observer.onCancelled();
	}
}
