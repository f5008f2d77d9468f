package com.telteno.mobile.sync.backup.database;

import android.os.Environment;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.ConnectivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * The scan process proceeds in the following steps:
 * <ol>
 * <li>file system is scanned for files
 * <li>found files are fed into database in bulk
 * <li>BackupControllerListener is notified about progress
 * <li>after the file push is complete user code is notified
 * </ol>
 *
 * During file scanning, files not already present in database, but passing
 * the matcher condition will be passed to onFileFound(). Subclasses can
 * override this method to perform some additional operation.
 */
public final class BackupScanController {

	/**
	 * Temporary in-memory cache of file scan state. Note this is cleared
	 * after scan cancellation. So it's meant to be used to handle pause/resume
	 * cycles, not to store scan states permanently.
	 */
	static ScanProgressMap scanCache = null;

	/**
	 * Replaced by each startScan and startAsyncScan call; cancelScan uses it, so cancelScan before
	 * any start throws a NullPointerException.
	 */
	private BaseScanTask scanTask;
	/**
	 * Items found but not yet written to the database; shared with the scan task, flushed in bulk
	 * and cleared by ScanCompleteCallback once the final write completes.
	 */
	final ArrayList pendingFiles = new ArrayList();

	/**
	 * Runs the scan on the calling thread. It creates the shared progress cache only when none
	 * exists, so a scan started after a pause resumes from the folder indexes recorded earlier.
	 */
	public final void startScan(BackupSession request) {
		BackupTarget[] roots = request.getScannedFolders();
		BackupControllerListener listener = request.getControllerListener();

		Assert.assertNotNull(roots);
		Assert.assertNotNull(listener);

		scanTask = new FileScanTask(this, request);
		if (scanCache == null) {
			scanCache = new ScanProgressMap(this);
		}

		scanTask.onPostExecute(scanTask.scanRoots(request.getScannedFolders()));
	}

	/**
	 * Runs the scan in the background. It never creates the progress cache, so per-folder resume
	 * only works if a cache is already present.
	 */
	public final void startAsyncScan(BackupSession request) {
		BackupTarget[] roots = request.getScannedFolders();
		BackupControllerListener listener = request.getControllerListener();

		Assert.assertNotNull(roots);
		Assert.assertNotNull(listener);

		if (request.getStats() == null) {
			request.setStats(new BackupStats(request));
		}

		// Deactivating the session makes the scan only count matching files into the stats, with
		// no database writes.
		request.deactivate();
		scanTask = new FileScanTask(this, request);
		scanTask.execute(request.getScannedFolders());
	}

	/**
	 * Clearing and dropping the cache means the next scan starts every folder from index zero.
	 */
	public final void cancelScan() {
		scanTask.requestCancel();
		if (scanCache != null) {
			scanCache.clear();
			scanCache = null;
		}
	}

	/**
	 * Returns a list of BackupTarget elements that describe paths and filters
	 * that the user has chosen.
	 */
	public static List getSelectedPaths() {
		final String filesString = ClientPreferences.getAutoUploadFileTypesString();
		// A trailing or doubled comma yields empty entries, which the loop below skips; any other
		// unknown name makes ContentType.valueOf throw IllegalArgumentException.
		String[] typeStrings = filesString.split(",");

		//skips empty fileType strings
		List typeList = new ArrayList();
		// Walking backwards leaves the filter types in the reverse of their stored order.
		for (int i = typeStrings.length - 1; i >= 0; --i) {
			final String str = typeStrings[i];
			if (str != null && str.length() > 0) {
				typeList.add(ContentType.valueOf(str));
			}
		}
		final ContentType[] types = new ContentType[typeList.size()];
		typeList.toArray(types);
		return buildPathList(types);
	}

	public static List buildPathList(final ContentType[] types) {
		final List pathList = new ArrayList();
		final File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A DCIM path containing "nemo" selects the fixed Pictures and Videos folders instead of
		// DCIM, and both are added even when no types are given.
		if (camera.getPath().contains("nemo")) {
			final BackupTarget pictures = new BackupTarget("/home/nemo/Pictures");
			final BackupTarget videos = new BackupTarget("/home/nemo/Videos");
			for (ContentType type : types) {
				pictures.addFilter(type);
				pictures.setUseExtensionTag(true);
				videos.addFilter(type);
				videos.setUseExtensionTag(true);
			}
			pathList.add(pictures);
			pathList.add(videos);
		} else {
			// The path is lowercased to "dcim", matching the form pathToStorageEntry builds, so
			// entries for the same storage compare equal.
			final BackupTarget primaryStorage = new BackupTarget(camera.getPath().replaceAll("DCIM", "dcim"));
			// A fresh cache is used here, so each call searches the storage folders again.
			final BackupTarget alternateStorage = findAlternateStorage(camera, new HashMap());
			// avoid adding empty paths if there are no filters
			if (types.length > 0) {
				for (ContentType type : types) {
					primaryStorage.addFilter(type);
					if (alternateStorage != null) {
						alternateStorage.addFilter(type);
					}
				}
				pathList.add(primaryStorage);
				if (alternateStorage != null) {
					pathList.add(alternateStorage);
				}
			}
		}
		return pathList;
	}

	/**
	 * find the NEXT mounted alternate storage
	 *
	 * @param primaryStorage primary DCIM directory
	 * @return first viable alternate storage, or NULL if none was found
	 */
	private static BackupTarget findAlternateStorage(final File primaryStorage, final Map backupDirCache) {
		// The fixed candidates are always probed; detected mount points are added to them, keyed
		// by path so a duplicate replaces the earlier entry.
		Map possibleStorage = new HashMap();
		possibleStorage.put("/mnt/sdcard-ext", new File("/mnt/sdcard-ext"));
		possibleStorage.put("/mnt/sdcard/external_sd", new File("/mnt/sdcard/external_sd"));
		possibleStorage.put("/home/nemo/Pictures", new File("/home/nemo/Pictures"));
		possibleStorage.put("/home/nemo/Videos",new File("/home/nemo/Videos"));

		final String[] mounts = ConnectivityUtils.listExternalVolumes();
		final String primaryStoragePath = primaryStorage.getParent();
		// The mount equal to the parent of the primary DCIM folder is skipped, since it is already
		// covered by primaryStorage.
		for (String mount : mounts) {
			if (mount.equals(primaryStoragePath)) {
				continue; // do not include primary storage
			}
			File mountPoint = new File(mount);
			if (mountPoint.isDirectory() && !mountPoint.isHidden()) {
				possibleStorage.put(mount, mountPoint);
			}
		}

		// HashMap order is unspecified, so when several volumes have a DCIM folder, which one is
		// returned may vary.
		for (File extStorage : (Collection<File>) possibleStorage.values()) {
			if (!extStorage.exists() || !extStorage.canRead()) {
				continue;
			}
			File dcim = resolveStorageDir(extStorage, backupDirCache);
			if (dcim == null || !dcim.canRead()) {
				continue;
			}
			// A DCIM that resolves to the primary folder itself is rejected; this catches mounts
			// that alias primary storage.
			if (!primaryStorage.getAbsolutePath().equals(dcim.getAbsolutePath())) {
				// always use extension tagging on a secondary disk
				final BackupTarget backupTarget = new BackupTarget(dcim.getPath());
				backupTarget.setUseExtensionTag(true);
				return backupTarget;
			}
		}
		return null;
	}

	/**
	 * Try to locate a proper upload directory on an external medium, starting
	 * from given directory.
	 *
	 * @return the name of the root directory below which files should be
	 * uploaded from given storage area
	 */
	private static File resolveStorageDir(File extStorage, final Map backupDirCache) {
		String baseName = extStorage.getName();
		// Keyed by the directory's base name, so two volumes with the same last path segment share
		// one entry. A stored null records "no DCIM found" and is not searched again.
		File backupDir = (File) backupDirCache.get(baseName);
		if (backupDir == null) {
			if (!backupDirCache.containsKey(baseName))  {
				backupDir = findDcimFolder(extStorage);
				backupDirCache.put(baseName, backupDir);
			}
		}
		return backupDir;
	}

	/**
	 * Find the 'dcim' folder on top of an external
	 * storage volume, as the directory we should back up files from.
	 *
	 * Assumes upload directory is named either "DCIM" or "dcim".
	 */
	private static File findDcimFolder(File extStorage) {
		File backupDir = null;
		File[] dirs;
		String dirName = extStorage.getName();
		// A directory already named dcim in any case, or a Pictures/Videos folder under
		// /home/nemo, is used as is without searching its contents.
		if (dirName.equalsIgnoreCase("dcim") ||
				extStorage.getPath().contains("/home/nemo") && 
				(dirName.equalsIgnoreCase("Pictures") || dirName.equalsIgnoreCase("Videos"))
				) {
			backupDir = extStorage;
		} else if ((dirs = extStorage.listFiles()) != null) {
			// A depth-first search that returns the first match in listFiles order; hidden folders
			// are skipped and the whole visible tree may be walked.
			for (File subFolder : dirs) {
				if (!subFolder.isDirectory() || subFolder.isHidden()) {
					continue;
				}

				// no dcim on this level, need to dig deeper
				backupDir = findDcimFolder(subFolder);
				if (backupDir != null) {
					break; // found, return up the caller chain
				}
			}
		}
		return backupDir;
	}

	/**
	 * Translate a file's absolute path to storage entry that is contained in given
	 * array of all storage entries.
	 * @return storage entry for given file's storage medium
	 */
	public static BackupTarget pathToStorageEntry(final String absolutePath, final String[] mounts, final Map backupDirCache) {
		BackupTarget directoryEntry = null;
		final File primaryStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// A "file:" URI prefix is removed so the result can be compared with plain paths.
		final String path = (absolutePath.startsWith("file:")) ? absolutePath.substring("file:".length()) : absolutePath;

		// The primary-storage prefix check ignores case, but the mount-point checks below are
		// case-sensitive.
		if (path.toLowerCase().startsWith(primaryStorage.getPath().toLowerCase())) {
			directoryEntry = new BackupTarget(primaryStorage.getPath().replaceAll("DCIM", "dcim"));
			final boolean useExtensionTag = false;
			directoryEntry.setUseExtensionTag(useExtensionTag);
		} else {
			for (String mount : mounts) {
				// Matching is a plain string prefix, so a mount such as /mnt/sd also matches paths
				// under /mnt/sdcard.
				if (path.startsWith(mount)) {
					File mountRoot = new File(mount);
					if (!mountRoot.exists() || !mountRoot.canRead() || !mountRoot.isDirectory() || mountRoot.isHidden()) {
						continue;
					}
					File f = resolveStorageDir(mountRoot, backupDirCache);
					// The resolved folder and the path are both compared in their lowercased
					// "dcim" form, so either case of the folder name matches.
					if (f != null && f.canRead() && path.replaceAll("DCIM", "dcim").startsWith(f.getAbsolutePath().replaceAll("DCIM", "dcim"))) {
						final boolean mounted = !primaryStorage.getAbsolutePath().equalsIgnoreCase(f.getAbsolutePath());
						// use extension tagging only on a secondary DCIM disk
						directoryEntry = new BackupTarget(f.getPath().replaceAll("DCIM", "dcim"));
						directoryEntry.setUseExtensionTag(mounted);
						break;
					}
				}
			}
		}
		// Null when the path lies under no readable storage with a DCIM folder.
		return directoryEntry;
	}

}
