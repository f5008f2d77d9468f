/*
 * Runs one backup scan as a job. start creates a scan controller and a session that reports back
 * to this object, and attaches fresh statistics. It then either finishes at once when no
 * auto-upload file types are set, or registers the selected folders and starts the scan. Scanner
 * callbacks go to the fetch callback saved in start, so start must run before any callback
 * arrives.
 */
package com.telteno.mobile.sync.backup.database;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.BackupJob;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.FetchCallback;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

public final class BackupController2 implements BackupControllerListener, BackupJob
{
	private BackupScanController scannedFolders;
	private BackupSession session;
	private FetchCallback scanListener;

	@Override
	public final boolean isRunning()
	{
		// Reports running whenever auto-upload is enabled for video or images, judged from
		// preferences alone and not from whether a scan is in progress.
		return ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO) ||
				ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE);
	}

	@Override
	public final void start(final Context ctx, final FetchCallback listener)
	{
		// store reference to listener here
		this.scanListener = listener;

		scannedFolders = new BackupScanController();
		session = new BackupSession(this);
		final BackupStats stats = new BackupStats(session);
		session.setStats(stats);

		// hook the storage hierarchy
		final List hookedFolders = BackupScanController.getSelectedPaths();

		// file types from auto upload preferences
		final String fileTypes = ClientPreferences.getAutoUploadFileTypesString();

		// A null or empty type string ends the job immediately; clearing scannedFolders makes a
		// later stop skip cancelScan.
		if (fileTypes == null || fileTypes.length() <= 0)
		{
			// nothing to scan
			scannedFolders = null;
			listener.onFetchComplete();
		}
		else
		{
			// The selected paths must be non-empty here, since addScannedFolders asserts a
			// non-empty array.
			final BackupTarget[] scannedFoldersArray =
					new BackupTarget[hookedFolders.size()];
			hookedFolders.toArray(scannedFoldersArray);

			session.addScannedFolders(scannedFoldersArray);
			scannedFolders.startScan(session);
		}
	}

	@Override
	public final void stop()
	{
		if (scannedFolders != null)
		{
			scannedFolders.cancelScan();
		}
	}

	@Override
	public final void onScanCancelled()
	{
		scanListener.fetchNext();
	}

	@Override
	public final void onScanStarted()
	{
		// nothing to do
	}

	@Override
	public final void onStatsReady(final BackupStats stats)
	{
		scanListener.onFetchComplete();
	}

	@Override
	public final void onProgress(final int count)
	{
		BackupScannerService.getScanTracker().setTotal(SyncState.SCANNING_FILES, count);
	}

}
