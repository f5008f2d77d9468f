package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

/**
 * Encapsulates the contact backup session.
 */
public class ContactBackupSession implements ContactFetchListener, JournalCallback {

    /**
     * Log tag
     */
    private static final String logTag = ContactBackupSession.class.getSimpleName();

    /**
     * see {@link #setObserver}
     */
    private JournalCallback observer;

    /**
     * see {@link #startFetch}.
     */
    private ContactFetchTask fetchTask;
    
    /**
     * The task state.
     */
    private ContactSyncState state;
    
    /**
     * Last error.
     */
    private Exception error;

    /**
     * total count of contacts to process.
     */
    private int totalCount;
    
    /**
     * Amount of items already processed.
     */
    private int restoredCount;

    /**
     * Owner name.
     */
    private final String accountName;
    
    /**
     * Contact restorer.
     */
    private final ContactRestorer restorer;
    
    /**
     * Set contains local contacts.
     */
    private final HashSet localContacts;

    /**
     * Construct the session with an observer that will be signaled about
     * session progress/completion.
     *
     * @param ctx the ctx
     * @param phoneNumber the account name
     * @param observer the observer
     * @param requestMgr the request manager
     */
    public ContactBackupSession(Context ctx, String phoneNumber, JournalCallback observer,
            LoginRequestManager requestMgr) {
        // The session starts in NOT_STARTED because startFetch asserts that state.
        this.state = ContactSyncState.NOT_STARTED;
        this.accountName = phoneNumber;
        this.observer = observer;
        this.restorer = new ContactRestorer(ctx, phoneNumber, this, requestMgr);
        this.localContacts = new HashSet();
    }

    /**
     * Attach observer.
     *
     * @param observer1 the observer
     */
    public final void setObserver(JournalCallback observer1) {
        this.observer = observer1;
        // A newly attached observer during either fetch phase gets the last known progress right
        // away, so it does not wait for the next update.
        if (this.state.equals(ContactSyncState.FETCH_REMOTE) || this.state.equals(ContactSyncState.FETCH_LOCAL)) {
            Logger.logDebug(logTag, String.format("setObserver: mRestoredCount:%d mTotalCount:%d", this.restoredCount, this.totalCount));
            this.observer.onRange(this.restoredCount, this.totalCount);
        }
        // A finished or failed session is reset to NOT_STARTED once an observer attaches, so
        // startFetch can run again. An error is delivered to that observer just before the reset.
        if (this.state.equals(ContactSyncState.DONE)) {
            this.state = ContactSyncState.NOT_STARTED;
        } else if (this.state.equals(ContactSyncState.ERROR)) {
            this.observer.onError(this.error);
            this.state = ContactSyncState.NOT_STARTED;
        }
    }

    /**
     * Executes local contact lookup task.
     */
    public final void startFetch() {
        // Calling this while a session is running fails the assertion; call cancel or setObserver
        // first to reset.
        Assert.assertEquals(ContactSyncState.NOT_STARTED, state);
        Logger.logDebug(logTag, "Starting to fetch local contacts");
        this.totalCount = 0;
        this.restoredCount = 0;
        localContacts.clear();
        // The fetch task reports back through this session as its ContactFetchListener.
        fetchTask = new ContactFetchTask(this.accountName, false, this);
        state = ContactSyncState.FETCH_LOCAL;
        fetchTask.execute(new Void[]{null});
    }

    /**
     * Cancel current work.
     */
    public final void cancel() {
        // The state is reset before the tasks are cancelled, so isRunning reports false right
        // away.
        state = ContactSyncState.NOT_STARTED;
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if(restorer != null) {
            restorer.cancelPending();
        }
    }

    /**
     * Check if the contact backup session has been started. If this function
     * returns 'true', it doesn't necessarily mean it's actually running.
     *
     * @return true, if is running
     */
    public final boolean isRunning() {
        return (state != ContactSyncState.NOT_STARTED) && (state != ContactSyncState.DONE)
                && (state != ContactSyncState.ERROR);
    }

    /**
     * Method Called when local contacts fetch is ready.
     */
    @Override
    public final void onContactsFound(List accountContacts, List deletedHashes) {
        // A null list fails the assertion even when the state is not FETCH_LOCAL.
        Assert.assertNotNull(deletedHashes);
        // here deletedHashes holds the local contact hashes
        if (this.state == ContactSyncState.FETCH_LOCAL) {
            // The set drops duplicate hashes, so the total can be smaller than the sum of the
            // found counts.
            localContacts.addAll(deletedHashes);
            Logger.logDebug(logTag, "Found: " + deletedHashes.size() + " local contacts, " + "total: " + localContacts.size());
            state = ContactSyncState.FETCH_REMOTE;
            Logger.logDebug(logTag, "Starting remote lookup.");
            // The restorer keeps this set and reads it for the whole lookup, so it must not be
            // changed while the lookup runs.
            restorer.beginLookup(localContacts);
        }
    }

    /**
     * Method Called when account contacts count is ready.
     *
     * @param pTotalCount the p total count
     */
    @Override
    public final void onCountReceived(int pTotalCount) {
    }

    /**
     * Method Event for failure in list of contacts.
     *
     * @param ex the ex
     */
    @Override
    public final void onError(ContactSyncException ex) {
        Logger.logError(logTag, "Contact fetch failed, state: " + state + ", ex: " + ex);
        // Errors are only expected during the local fetch; any other state fails the assertion.
        Assert.assertTrue(state == ContactSyncState.FETCH_LOCAL);
        this.state = ContactSyncState.ERROR;
        this.error = ex;
        observer.onError(ex);
    }

    /**
     * Event signalled when restore progress changes.
     * @param pCurrentCount the number of items processed
     * @param pTotalCount the total number of items
     */
    @Override
    public final void onRange(int pCurrentCount, int pTotalCount) {
        Logger.logDebug(logTag, String.format("onSmsProgress: pCurrentCount:%d pTotalCount:%d", pCurrentCount, pTotalCount));
        // Counts are cached so setObserver can replay them to a later observer.
        this.restoredCount = pCurrentCount;
        this.totalCount = pTotalCount;
        this.observer.onRange(this.restoredCount, this.totalCount);
    }
    
    /**
     * Event raised when one sync is complete.
     * @param pCount
     */
    @Override
    public final void onCount(int pCount) {
        // Finishing sets DONE, so the next setObserver call resets the session to NOT_STARTED.
        this.state = ContactSyncState.DONE;
        this.restoredCount = pCount;
        observer.onCount(pCount);
    }
    
    @Override
    public final void onError(Exception pEx) {
        this.state = ContactSyncState.ERROR;
        this.error = pEx;
        observer.onError(pEx);
    }

    /**
     * Once the contact backup session is complete, use this method to get 
     * the amount of items successfully synced.
     * @return the number of synced items
     */
    public final int getSyncedCount() {
        return restorer.getCreatedCount();
    }
}
