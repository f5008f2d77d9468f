package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.backup.sms.SmsException;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * Performs contact restore to the device.
 */
public class ContactRestorer extends ContactFetcher implements ContactCreatorListener {

    /**
     * Log tag.
     */
    private static final String logTag2 = ContactRestorer.class.getSimpleName();

    /**
     * The application context.
     */
    private final Context context;

    /**
     * see {@link #beginLookup(Collection)}.
     */
    private Collection localContacts;

    /**
     * see {@link #getCreatedCount()}.
     */
    private int createdCount;

    /**
     * Total number of processed contacts so far.
     */
    private int processedCount;

    /**
     * Task creating the contacts on the device.
     */
    private ContactCreatorTask createTask;

    /**
     * Call to {@link #start()} is illegal, use {@link #beginLookup(Collection)}.
     *
     * @param ctx                                              Context to be used.
     * @param pPhoneNumber                                     App phone number.
     * @param callback                                         Callback for events.
     * @param pRequestMgr the request manager
     */
    public ContactRestorer(final Context ctx, String pPhoneNumber, final JournalCallback callback, LoginRequestManager pRequestMgr) {
        super(pPhoneNumber, callback, pRequestMgr);
        this.context = ctx;
    }

    @Override
    public final void start() {
        // Calling start directly always fails the assertion, because the lookup needs the local
        // hashes first.
        Assert.fail();
    }

    /**
     * Actual start method.
     *
     * @param pLocalContacts Local content hashes to check against. This collection must not
     *                       undergo modifications during the lifetime of the lookup.
     */
    public final void beginLookup(Collection pLocalContacts) {
        // localContacts must be set before super.start(), because onContactsReady asserts it is
        // not null.
        this.localContacts = pLocalContacts;
        super.start();
    }

    /**
     * Removes the contacts whose hash is already among the local hashes.
     */
    private static void removeDuplicates(List pContacts, Collection pLocalHashes) {
        Logger.logDebug(logTag2, "removeDuplicates, before : " + pContacts.size() + ", local : " + pLocalHashes.size());
        Iterator it = pContacts.iterator();
        int removed = 0;
        while (it.hasNext()) {
            String hash = ((BackupSnapshot) it.next()).digest();
            // Hash lookup cost depends on the collection passed in; the session passes a HashSet.
            if (pLocalHashes.contains(hash)) {
                Logger.logVerbose(logTag2, "existing contact found for hash: " + hash);
                it.remove();
                removed++;
            }
        }
        Logger.logDebug(logTag2, "removeDuplicates, after : " + pContacts.size());
        Logger.logDebug(logTag2, "removed " + removed + " duplicate contacts");
    }

    /**
     * Method called when contact data is ready.
     */
    @Override
    protected final void onContactsReady(List pContacts) {
        Assert.assertNotNull(localContacts);
        // processedCount grows by the number of duplicates removed. For 100 fetched with 30
        // already local, it goes +100 then -70, for a net +30.
        this.processedCount += pContacts.size();
        removeDuplicates(pContacts, localContacts);
        this.processedCount -= pContacts.size();
        // Progress is reported right away so skipped duplicates count as processed before creation
        // starts.
        this.onCreateProgress(0);
        createTask = new ContactCreatorTask(this.context, this, pContacts);
        createTask.executeCompat();
    }

    /**
     * Method called by the contact creator when all the contacts have been created.
     *
     * @param pCreatedCount the p created count
     */
    @Override
    public final void onCreated(int pCreatedCount) {
        Logger.logDebug(logTag2, String.format("onContactsCreateComplete: pCreatedCount:%d",
                pCreatedCount));
        this.createdCount += pCreatedCount;
        this.onCreateProgress(0);
        createTask = null;
        // The next page is fetched only after this page's contacts are created, so pages are
        // handled one at a time.
        fetchNext();
    }

    /**
     * Method called by the contact creator if it fails to create a group of contacts.
     *
     * @param pErrorMsg                                       the error msg
     */
    @Override
    public final void onCreateFailed(String pErrorMsg) {
        createTask = null;
        // A creation failure is reported through the shared callback with an SmsException, and the
        // remaining work is then cancelled.
        this.callback.onError(new SmsException(pErrorMsg));
        this.cancelPending();
    }

    /**
     * Signals the progess of contact creation process. The param must be the amount of contacts successfully created.
     *
     * @param pProgress the p progress
     */
    @Override
    public final void onCreateProgress(int pProgress) {
        // Processed items are the skipped duplicates plus the created contacts of earlier pages
        // plus the progress within the current page. For example, 30 + 50 + 5 = 85.
        final int itemsProcessed = this.processedCount + this.createdCount + pProgress;
        Logger.logDebug(logTag2, String.format("onContactsCreateProgress: pProgress:%d, restored:%d, mTotalCount", pProgress, itemsProcessed, this.totalCount));
        this.callback.onRange(itemsProcessed, this.totalCount);
    }
    
    @Override
    public final void cancelPending() {
        //Let the contact creator do the clean up.
        if(this.createTask != null) {
            // The creator task is interrupted before the parent's pending journal work is
            // cancelled.
            this.createTask.cancel(true); //cleanup
        }
        super.cancelPending();
    }

    /**
     * Number of contacts successfully synced to device.
     * @return the created count
     */
    public final int getCreatedCount() {
        return this.createdCount;
    }
}
