/*
 * Writes queued scan results to the backup table on a background thread, batching everything added
 * while it runs. scheduleWrite adds files through enqueueFiles and then starts the task.
 * drainQueue repeatedly snapshots the queue and passes each snapshot to addScannedFiles until the
 * queue is empty, then closes it. Closing the queue and adding to it share a lock on the class, so
 * a batch either joins the running task or is refused and goes to a new one.
 */
package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

class ScanWriteTask extends CompatAsyncTask<Void, Void, Void>
{
	/** enqueued files are having same file type **/
	private ContentType fileType;
	/**
	 * Set to null once drained; a null queue means the task accepts no more files.
	 */
	private Collection pendingFiles = new ConcurrentLinkedQueue();
	private final BackupWriteListener listener;
	private final boolean checkChanges;

	public ScanWriteTask(final BackupWriteListener pListener, final boolean pChecksChanges)
	{
		listener = pListener;
		checkChanges = pChecksChanges;
	}

	public final boolean enqueueFiles(final Collection pFiles)
	{
		// we only care if the files that are in the queue are not put into DB yet
		synchronized (ScanWriteTask.class)
		{
			if (pendingFiles == null)
			{
				return false;
			}
			else
			{
				// just check first file, others should have same type
				final ContentType lastType = ((BackupFileInfo) pFiles.iterator().next()).getFileType();
				// The first batch fixes the task's type, and a batch of any other type is refused.
				if (fileType == null)
					fileType = lastType;

				if (lastType.equals(fileType))
				{
					pendingFiles.addAll(pFiles);
					return true;
				}
				else
				{
					Logger.logDebug(BackupDatabase.TAG, "File type " + lastType + " differs from the type assigned to this task, create new");
					return false;
				}
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return drainQueue();
	}

	/**
	 * drains pending file queue into DB
	 */
	private Void drainQueue()
	{
		while (pendingFiles != null)
		{
			final Collection oldFiles = new ArrayList();
			oldFiles.addAll(pendingFiles);
			pendingFiles.removeAll(oldFiles);

			Logger.logDebug(BackupDatabase.TAG, "Writing files to backup DB: " + oldFiles.size());
			BackupDatabase.addScannedFiles(oldFiles, checkChanges);
			synchronized (ScanWriteTask.class)
			{
				// Checked under the same lock as enqueueFiles, so files added after the snapshot
				// keep the loop running instead of being lost.
				if (pendingFiles.isEmpty())
					pendingFiles = null;
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		listener.onTaskFinished();
		super.onPostExecute(result);
	}

}
