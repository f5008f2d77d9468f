package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.fsio.notifications.NotificationCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import junit.framework.Assert;

public final class JournalDownloader implements JournalDownloadControl
{

	protected final JournalProgressListener listener;
	protected final LoginRequestManager apiClient;
	final SQLiteDatabase database;

	List entries;
	int entryCount = 0;
	int entryIndex;

	private JournalRequest pendingRequest;
	boolean cancelled;
	/**
	 * Set when any context's journal moved past the last synced ID; reported to onDone.
	 */
	boolean hasNewEntries;

	long lastSyncId;

	long maxId;

	/**
	 * Collaboration keys known when the download began; compared with the database afterwards in
	 * reconcileCache.
	 */
	private List knownKeys;

	/**
	 * Constructor.
	 *
	 * @param changedEntries List of entries to process. May be NULL
	 * @param listener	   Listener for update progress events
	 * @param apiClient	  Communication interface to the backend.
	 * @param database	The database being updated
	 */
	public JournalDownloader(List changedEntries, final JournalProgressListener listener, final LoginRequestManager apiClient, final SQLiteDatabase database)
	{
		Logger.logDebug("JournalDownloader", "construct");

		this.entries = changedEntries;
		this.listener = listener;
		this.apiClient = apiClient;
		this.database = database;

		// Cached notification keys are reused, and the database is only read when none are cached.
		knownKeys = NotificationCommand.getMedia();
		if (knownKeys == null)
		{
			// Get list of collaboration keys

			knownKeys = SyncDatabase.getCollaborations(this.database);
			NotificationCommand.setMedia(knownKeys);
		}
	}

	/**
	 * Starts the update process. Skips the full journal update if the changed
	 * entries are defined.
	 */
	@Override
	public void start()
	{
		// If there is at least one entry, always do partial update
		if (entries != null && entries.size() > 0)
		{
			// A given list of contexts is walked one by one, without loading the context list
			// first.
			fetchNext();
		}
		else
		{
			// Full update

			JournalingContext context = new JournalingContext(ContextType.ME, null);

			Long lastId = context.getServerVersion();
			Long journalMax = context.getServerSize();

			Logger.logDebug("JournalDownloader", "start, last: " + lastId + ", max: " + journalMax);

			lastSyncId = computeStartId(context);

			requestPage(lastSyncId, context);
		}
	}

	private static long computeStartId(JournalingContext context)
	{

		// Our last Sync ID
		final Long lastSyncId = context.getServerVersion();
		// Unboxing throws if no server version is stored.
		long startId = lastSyncId.longValue();

		final Long journalMax = context.getServerSize();
		final String logContext = context.getKey();
		Logger.logDebug("JournalDownloader", "first id check, last: " + lastSyncId + ", max: " + journalMax + ", context: " + logContext);

		if (journalMax != null)
		{
			Assert.assertNotNull(lastSyncId);

			long last = lastSyncId.longValue();
			long max = journalMax.longValue();

			// Start from journal_max - 1 if the last sync ID is behind it.
			if (max - 1 > last)
			{
				Logger.logDebug("JournalDownloader", "first id fixup, context: " + logContext + ", last: " + last + " is smaller than journal_max-1: " + (max - 1));
				startId = max - 1;
			}
		}
		return startId;
	}

	/**
	 * Launches a journal request to fetch the next page.
	 *
	 * @param gt Journal ID after which entries are requested
	 * @param context Journaling context to request
	 */
	void requestPage(final Long gt, final JournalingContext context)
	{

		final Long lt = null;
		// A collaboration fetched from 0 is requested as an initial load.
		final boolean initial = context.getType() == ContextType.COLLABORATION && gt == 0;

		final String targetPath = context.getKey();

		if (Logger.isLoggingEnabled())
		{
			Logger.logDebug("JournalDownloader", "send next req, initial: " + initial + ", gt: " + gt + ", lt: " + lt + ", type: " + context.getType() + ", key: " + targetPath);
		}

		this.pendingRequest = new JournalRequest(gt, lt, initial, context.getSupportedItemTypes(), context.getSupportedItemTypes(), targetPath);
		this.apiClient.sendRequest(this.pendingRequest, new JournalResponseHandler(this, context));
	}

	/**
	 * Requests the journal of the next context, or finishes the update when
	 * all contexts are processed.
	 */
	void fetchNext()
	{
		if (this.cancelled)
		{
			return;
		}
		if (entries == null)
		{
			// The context list is loaded first, and the listener sets entries and then calls back
			// into this method.
			JournalingContext.fetchJournalChanges(new JournalListLoadListener(this));
		}
		else if (entries.size() > entryIndex)
		{
			// The index moves before the request is sent; the response handler steps it back to
			// retry a context.
			JournalingContext context = (JournalingContext)entries.get(entryIndex++);

			this.lastSyncId = context.getServerVersion();

			// A zero ID is kept as it is
			if (lastSyncId > 0)
			{
				lastSyncId = computeStartId(context);
			}

			// Reset per context, so maxId only reflects pages of the current journal.
			this.maxId = 0;

			requestPage(lastSyncId, context);
		}
		else
		{
			// All journals are fetched, now it is time to stop the update
			reconcileCache();
			this.listener.onDone(false, this.hasNewEntries);
		}
	}

	/**
	 * Checks whether the collaborations have changed and, if so, updates the
	 * notification keys and restarts the event service.
	 */
	void reconcileCache()
	{
		List currentFolders = SyncDatabase.getCollaborations(database);
		// True when no keys were known before but collaborations exist now.
		boolean collectionCase = (knownKeys == null || knownKeys.size() == 0) && currentFolders.size() > 0;
		boolean noKeys = (knownKeys == null || knownKeys.size() == 0);
		boolean update = collectionCase;

		// If folders didn't exist before but they do now
		// OR
		// If the folders in server don't exist in cache
		if (collectionCase || (!noKeys && (!knownKeys.containsAll(currentFolders) || knownKeys.size() != currentFolders.size())))
		{
			update = true;
		}

		if (update)
		{
			NotificationCommand.setMedia(currentFolders); // To get the notifications from the change

			if (knownKeys != null)
			{
				// This is the same list object as knownKeys, so removeAll changes knownKeys too;
				// what is left is the keys that disappeared.
				List removedKeys = knownKeys;
				removedKeys.removeAll(currentFolders);
				((SyncApplication)SyncApplication.getAppContext()).removeUebStates(removedKeys);
			}
			((SyncApplication)SyncApplication.getAppContext()).stopUebService();
			((SyncApplication)SyncApplication.getAppContext()).startUebService();
		}
	}

	/**
	 * Cancels the pending request.
	 */
	@Override
	public void cancel()
	{

		this.cancelled = true;

		if (this.pendingRequest != null)
		{
			this.apiClient.cancelRequest(this.pendingRequest);
		}
	}
}
