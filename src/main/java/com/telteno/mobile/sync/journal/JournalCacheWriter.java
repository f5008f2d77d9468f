package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.collaboration.CollaborationInfo;
import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.backend.fsio.journal.JournalOperation;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for writing journal changes into database while the journal update is ongoing.
 */
public final class JournalCacheWriter extends CompatAsyncTask
{
	/**
	 * Journal ID written as the server version once a batch is committed.
	 */
	private long journalMax;
	/**
	 * When true, the entries are written without filtering, and the stored server size is kept.
	 */
	private boolean initialSync;
	private final JournalCallback callback;
	/**
	 * Replaced by each start call, so the version is written to the context passed last.
	 */
	private JournalingContext journalCache;
	private final SQLiteDatabase database;

	public JournalCacheWriter(final JournalCallback callback, SQLiteDatabase database, JournalingContext journalCache)
	{
		this.initialSync = false;
		this.callback = callback;
		this.journalCache = journalCache;
		this.database = database;
	}

	/**
	 * Start the cache update as asynchronously background task.
	 *
	 * @param entries List of journal entries to write.
	 */
	public void startAsyncUpdate(List entries, final long journalMax, final JournalingContext journalCache)
	{
		this.journalMax = journalMax;
		this.journalCache = journalCache;

		Logger.logDebug("JournalCacheWriter", "Start cache update asynchronously.");

		// The list is wrapped in a one-element array because the task takes varargs parameters.
		executeCompat((Object[])new List[] {entries});
	}

	// Initial sync skips the filtering of the entries
	public void startUpdate(List entries, final long journalMax, final JournalingContext journalCache)
	{
		// The flag is never reset, so a writer switched to initial sync stays that way for later
		// calls.
		this.initialSync = true;
		startAsyncUpdate(entries, journalMax, journalCache);
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return updateCache((List[])params);
	}

	/**
	 * Actual cache building implementation.
	 *
	 * @param params
	 * <ol>
	 * <li>List of journal entries.</li>
	 * </ol>
	 * @return Cause of failure or <code>null</code> if cache update succeeded.
	 */
	@SuppressWarnings({"unchecked", "PMD"})
	private Exception updateCache(List... params)
	{
		Logger.logDebug("JournalCacheWriter", "Execute cache update.");

		List entries;


		// Gather all keys of the changed database rows in this transaction
		Set<Long> rowKeys = new HashSet<Long>();
		Set<String> insertedDevKeys = new HashSet<String>();
		Set<String> insertedListKeys = new HashSet<String>();
		Set<String> participantIds = new HashSet<String>();
		Set<String> collabIds = new HashSet<String>();
		Set<String> listKeys = new HashSet<String>();
		Set<String> devKeys = new HashSet<String>();

		// Deletes, inserts and resync marking all share one transaction, so either the whole page
		// is applied or none of it.
		database.beginTransaction();

		try
		{
			if (initialSync)
			{
				// The list passed in is edited in place.
				entries = removeUnsupported((List)params[0]);
			}
			else
			{
				List<JournalEntry> collabUpdates = new ArrayList<JournalEntry>();
				Map<String, JournalEntry> filteredEntries = new LinkedHashMap<String, JournalEntry>();

				// Fills collabUpdates and filteredEntries as side effects, and returns the entries
				// that are left to insert.
				entries = filterEntries((List)params[0], database, collabUpdates, filteredEntries);

				for (JournalEntry entry : collabUpdates)
				{
					// Only collaboration entries are renamed here, because filterEntries adds only
					// those to collabUpdates.
					if (entry.itemType.equals(ContentType.FSIO_COLLABORATION))
					{
						CollaborationInfo collabInfo = entry.getRelatedCollab();
						SyncDatabase.updateCollaborationName(database, collabInfo.getId(), collabInfo.getName());
						collabIds.add(collabInfo.getId());
					}
				}

				// Delete files that are removed.
				for (String key : filteredEntries.keySet())
				{
					// The map keys are the row keys to remove, which can differ from entry.key;
					// for renames, for example, the old key is used.
					JournalEntry entry = filteredEntries.get(key);

					if (entry.itemType.equals(ContentType.DEVICE))
					{
						SyncDatabase.deleteDevice(key, database);
						devKeys.add(key);
					}
					else if (entry.itemType.equals(ContentType.FSIO_LIST))
					{
						SyncDatabase.deleteFsioList(key, database);
						listKeys.add(key);
					}
					else if (entry.itemType.equals(ContentType.FOLDER))
					{
						SyncDatabase.deleteFileAndInvalidate(key, database);
					}
					else if (entry.itemType.equals(ContentType.FSIO_COLLABORATION))
					{
						SyncDatabase.deleteCollaboration(key, database);
						SyncDatabase.deleteCollaborationFiles(key, database);
						SyncDatabase.deleteParticipants(key, database);
						collabIds.add(key);
					}
					else if (entry.itemType.equals(ContentType.FSIO_COLLABORATION_PARTICIPANT))
					{
						// Here the key is the full participant key, taken from the original key in
						// filterEntries.
						SyncDatabase.deleteParticipant(FileUtils.getCollaborationIdOfParticipant(key), FileUtils.getParticipantId(key), database);
					}
					else
					{
						SyncDatabase.deleteFile(key, database);
					}

				}
			}

			// Convert resync (if any) to images and videos for auto upload

			List keys = collectResyncKeys(entries);

			int total = keys.size();

			Logger.logDebug("JournalCacheWriter", "resync entries: " + total);

			if (total > 0)
			{
				Logger.logWarn("JournalCacheWriter", "found resync entries: " + total);

				// Resync keys are marked in the backup database, which is outside this
				// transaction, so the marking is not undone on rollback.
				int found = BackupDatabase.markForResync(keys);

				Logger.logDebug("JournalCacheWriter", "files found: " + found);

				if (found > 0)
				{
					// Enable auto upload so that the files marked for resync get uploaded.

					ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_IMAGE, true);
					ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_VIDEO, true);
				}
			}

			// Apply the entries to the database.
			SyncDatabase.insertEntries(entries, database, rowKeys, insertedDevKeys, insertedListKeys, participantIds);

			// Everything after this point in the try block still counts as success, even if it
			// throws before the commit in endTransaction.
			database.setTransactionSuccessful();

			// Update the journal id only if the entries are inserted to the database successfully.
			journalCache.setServerVersion(journalMax);
			if (!initialSync) {
				// Clears the stored journal_max so that the next computeStartId does no fixup.
				journalCache.setServerSize(0L);
			}
		}
		catch (Exception error)
		{
			Logger.logError("JournalCacheWriter", "Failed to update cache: " + error);

			// Change notifications are skipped on failure because the rolled-back rows never
			// changed.
			return error;
		}
		finally
		{
			database.endTransaction();
		}

		// Notifications go out only after the transaction ends, so listeners see committed data.
		collabIds.addAll(participantIds);
		devKeys.addAll(insertedDevKeys);
		listKeys.addAll(insertedListKeys);

		SyncDatabase.notifyRowsChanged(rowKeys);
		SyncDatabase.notifyDevicesChanged(devKeys);
		SyncDatabase.notifyFsioListsChanged(listKeys);
		SyncDatabase.notifyCollaborationsChanged(collabIds);

		return null; // Success
	}

	@Override
	protected void onPostExecute(final Object result)
	{
		Exception cause = (Exception)result;
		// The callback runs after the base class handling.
		super.onPostExecute(cause);
		if (cause == null)
		{
			this.callback.onSuccess();
		}
		else
		{
			this.callback.onError(cause);
		}
	}

	/**
	 * Removes unsupported entries from the list passed in and returns that same list.
	 */
	private static List removeUnsupported(List<JournalEntry> entries)
	{

		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			JournalEntry entry = (JournalEntry)iter.next();
			if (entry.getOperation() == JournalOperation.Unsupported)
			{
				iter.remove();
			}
		}
		return entries;
	}

	/**
	 * Collect keys of resync entries.
	 *
	 * @param entries Full list of journal entries.
	 * @return List of keys of entries marked as resync.
	 */
	private static List collectResyncKeys(List<JournalEntry> entries)
	{
		List<String> keys = new ArrayList<String>();

		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			JournalEntry entry = (JournalEntry)iter.next();
			if (entry.getOperation() == JournalOperation.Resync)
			{
				String path = entry.getKey();
				// Keys that are null are logged and skipped, so markForResync never gets a null.
				if (path != null)
				{
					keys.add(path);
				}
				else
				{
					Logger.logError("JournalCacheWriter", "resync with null key");
				}
			}
		}

		return keys;
	}

	/**
	 * Filter entries. Delete, rename and some update entries are collected
	 * into a map keyed by the row to remove; an earlier kept entry for the
	 * same key is dropped when a newer one follows.
	 *
	 * @param entries Journal entries to filter
	 * @param db  Database to look up existing collaborations and files
	 * @param collabUpdates Updates of known collaborations are added to this list
	 * @param filteredEntries Entries whose rows are deleted are added to this map
	 * @return Filtered entry list. Contains only non-delete entries.
	 */
	private static List filterEntries(List<JournalEntry> entries, SQLiteDatabase db, List<JournalEntry> collabUpdates, Map<String, JournalEntry> filteredEntries)
	{

		// Holds the entries still to be inserted, in journal order.
		List<JournalEntry> keptEntries = new ArrayList<JournalEntry>();

		Iterator iter = entries.iterator();
		while (iter.hasNext())
		{
			JournalEntry currentEntry = (JournalEntry)iter.next();

			switch (currentEntry.operation)
			{

				case Delete:
					boolean ownDevice = false;
					if (currentEntry.itemType.equals(ContentType.DEVICE))
					{
						String myDevice = "/me/devices/" + ClientPreferences.getDeviceId();
						if (currentEntry.key.equals(myDevice))
						{
							ownDevice = true;
						}
					}

					if (ownDevice)
					{
						// Deletion of this device's own record aborts the whole batch, and the
						// transaction rolls back.
						throw new IllegalStateException("Device removed.");
					}
					else if (currentEntry.itemType.equals(ContentType.FSIO_COLLABORATION))
					{
						// Drops a 16-character key prefix; the map key is then the bare
						// collaboration ID that deleteCollaboration expects.
						String collabId = currentEntry.key.substring(16);
						filteredEntries.put(collabId, currentEntry);
					}
					else if (currentEntry.itemType.equals(ContentType.FSIO_COLLABORATION_PARTICIPANT))
					{
						filteredEntries.put(currentEntry.key, currentEntry);
					}
					else
					{
						filteredEntries.put(currentEntry.key, currentEntry);
					}
					break;
				case Resync:
					// Falls through on purpose: resync entries are kept like creates, and
					// collectResyncKeys picks them up later.
					Logger.logDebug("JournalCacheWriter", "resync for key: " + currentEntry.getKey());
				case Create:
					keptEntries.add(currentEntry);
					break;
				case Update:
					if (currentEntry.itemType.equals(ContentType.DEVICE) || currentEntry.itemType.equals(ContentType.FSIO_LIST)
						|| currentEntry.itemType.equals(ContentType.FSIO_COLLABORATION_PARTICIPANT))
					{
						// The row is deleted and then inserted again, so the update replaces it.
						filteredEntries.put(currentEntry.key, currentEntry);
						keptEntries.add(currentEntry);
					}
					else if (currentEntry.itemType.equals(ContentType.FSIO_COLLABORATION))
					{
						ContentMedia collabInfo = SyncDatabase.findCollaborationById(db, FileUtils.getCollaborationId(currentEntry.key));
						if (collabInfo == null)
						{
							keptEntries.add(currentEntry);
						}
						else
						{
							// A known collaboration is only renamed, not re-inserted.
							collabUpdates.add(currentEntry);
						}

					}
					else
					{
						ContentMedia media = SyncDatabase.findByParentAndName(currentEntry.key, db);

						if (media == null)
						{
							// No item with matching key
							keptEntries.add(currentEntry);
						}
						else if (media.versionId < currentEntry.versionId)
						{
							// Journal entry references newer version.
							filteredEntries.put(media.path, currentEntry);
							keptEntries.add(currentEntry);
						}
						else
						{
							// Local version is the same or newer

							Logger.logError("JournalCacheWriter", "Received update journal entry but local version ID is greater.");
						}
					}
					break;
				case Rename:
					filteredEntries.put(currentEntry.getOldKey(), currentEntry);
					keptEntries.add(currentEntry);
					break;
				default:
					// The entry is not kept, but it still goes through the duplicate-key pass
					// below.
					Logger.logWarn("JournalCacheWriter", "Unsupported operation type: " + currentEntry.getOperation());
			}

			// Remove the first earlier kept operation on the same key.

			List<JournalEntry> removeEntries = new ArrayList<JournalEntry>();

			// Only the first older entry with the same key or old key is removed per pass; a
			// create followed by an update keeps only the update.
			for (JournalEntry earlierEntry : keptEntries)
			{

				// Deletes and unsupported entries are not in keptEntries themselves, yet they
				// still evict earlier kept entries for their key.
				if ((earlierEntry.key.equals(currentEntry.key)
					|| earlierEntry.key.equals(currentEntry.oldKey))
					&& earlierEntry.journalId < currentEntry.journalId)
				{
					removeEntries.add(earlierEntry);
					break;
				}
			}
			keptEntries.removeAll(removeEntries);
		}
		return keptEntries;
	}
}
