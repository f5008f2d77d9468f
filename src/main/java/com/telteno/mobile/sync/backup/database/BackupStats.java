package com.telteno.mobile.sync.backup.database;

import com.telteno.mobile.backend.fsio.ContentType;

import java.io.File;
import java.util.HashMap;

/**
 * Collects statistics about files found from storage during
 * backup scan session
 */
public final class BackupStats
{
	/* *****************************************************************************
	 * PRIVATE DATA
	 ***************************************************************************** */
	private final HashMap countsByType;
	private final HashMap bytesByType;
	private final BackupSession session;

	/* *****************************************************************************
	 * CONSTRUCTOR
	 ***************************************************************************** */
	public BackupStats(final BackupSession pSession)
	{
		session = pSession;
		countsByType = new HashMap();
		bytesByType = new HashMap();

		// initialize map for each content type
		for (final ContentType c : ContentType.values())
		{
			countsByType.put(c, 0);
			bytesByType.put(c, 0L);
		}
	}

	/**
	 * Records a scanned file: increments the file count and byte total of its type
	 * 
	 * @param pType
	 *            content type of the file
	 * @param pFile
	 *            the scanned file
	 */
	public final void recordFile(final ContentType pType, final File pFile)
	{
		// Not synchronized, so recording from more than one thread at a time can lose updates.
		final int count = (Integer) countsByType.get(pType);
		countsByType.put(pType, count + 1);
		final long bytes = (Long) bytesByType.get(pType);
		// A missing file has a length of 0, so it adds to the count but not to the bytes. For
		// example, two files of 100 and 250 bytes give a count of 2 and 350 bytes.
		bytesByType.put(pType, bytes + pFile.length());
	}

	public final int getCount(final ContentType pType)
	{
		return (Integer) countsByType.get(pType);
	}

	public final long getBytes(final ContentType pType)
	{
		return (Long) bytesByType.get(pType);
	}

}
