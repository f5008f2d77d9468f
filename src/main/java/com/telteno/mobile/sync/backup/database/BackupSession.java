/*
 * Holds the state of one scan: the listener for scan callbacks, the stats object, the folders to
 * scan and an active flag. BackupController2 creates it with itself as the listener, then sets the
 * stats and adds the selected folders before starting the scan. The no-argument constructor leaves
 * the listener null until setControllerListener is called.
 */
package com.telteno.mobile.sync.backup.database;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Contains information about backup session.
 */
public final class BackupSession
{
	/* *****************************************************************************
	 * PRIVATE DATA
	 ***************************************************************************** */
	private boolean started = false;
	private BackupControllerListener controllerListener = null;
	/**
	 * Starts true and becomes false only through deactivate; nothing here turns it back on.
	 */
	private boolean active = true;
	/**
	 * Keeps insertion order without duplicates, which addScannedFolders enforces with an
	 * equals-based contains check.
	 */
	private final ArrayList scannedFolderList;
	private BackupStats stats;

	/* *****************************************************************************
	 * CONSTRUCTOR
	 ***************************************************************************** */
	public BackupSession()
	{
		scannedFolderList = new ArrayList();
	}

	public BackupSession(final BackupControllerListener pListener)
	{
		controllerListener = pListener;
		scannedFolderList = new ArrayList();
	}

	/* *****************************************************************************
	 * ACCESS METHODS
	 ***************************************************************************** */
	public final BackupControllerListener getControllerListener()
	{
		return controllerListener;
	}

	public final BackupStats getStats()
	{
		return stats;
	}

	public final void setStats(final BackupStats pStats)
	{
		stats = pStats;
	}

	public final void setControllerListener(final BackupControllerListener pListener)
	{
		controllerListener = pListener;
	}

	/**
	 * Returns scanned folders
	 */
	public final BackupTarget[] getScannedFolders()
	{
		// Returns a new array on each call, so callers cannot change the list through it.
		final BackupTarget[] scannedFoldersArray = new BackupTarget[scannedFolderList.size()];
		return (BackupTarget[]) scannedFolderList.toArray(scannedFoldersArray);
	}

	/**
	 * Sets new folder(s) to be scanned from hierarchy
	 * 
	 * @param pScannedFolders non-empty array of folders
	 */
	public final void addScannedFolders(final BackupTarget[] pScannedFolders)
	{
		Assert.assertNotNull("Given pScannedFolders parameter is null", pScannedFolders);
		Assert.assertFalse("Given pScannedFolders array is empty", pScannedFolders.length == 0);

		for (int i = 0; i < pScannedFolders.length; i++)
		{
			final BackupTarget folder = pScannedFolders[i];
			Assert.assertNotNull("Given pFolder parameter is null", folder);

			// Folders already present by equals are skipped, so adding the same target twice
			// leaves one entry.
			if (!scannedFolderList.contains(folder))
			{
				scannedFolderList.add(folder);
			}
		}
	}

	/**
	 * Returns false once this session has been deactivated.
	 */
	public final boolean isActive()
	{
		return active;
	}

	/**
	 * Deactivates this session.
	 */
	public final void deactivate()
	{
		active = false;
	}
}
