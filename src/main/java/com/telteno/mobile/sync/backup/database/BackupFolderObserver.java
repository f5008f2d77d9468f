/*
 * Watches a folder tree and turns file changes into backup work. startWatching walks the tree and
 * gives every readable folder its own DirectoryObserver, kept in watchers by path. Those observers
 * queue events, and EventFlushTask later feeds them back into onEvent on the main handler with
 * full paths. onEvent ignores events when no backup type is enabled. A new folder restarts the
 * backup, and a new or rewritten file of an auto-upload type is scheduled in BackupDatabase. The
 * inherited watch on rootPath is not started; the root gets a DirectoryObserver like any
 * subfolder.
 */
package com.telteno.mobile.sync.backup.database;

import android.os.FileObserver;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.ConnectivityUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

public final class BackupFolderObserver extends FileObserver {

	private final String rootPath;
	private final int eventMask;
	private boolean watching;
	// maps watched path to Observer
	final HashMap watchers;
	private FolderListener listener;
	private boolean active;
	/**
	 * Main-thread handler shared with every DirectoryObserver, which posts its delayed flushes
	 * here.
	 */
	final Handler handler;

	
	public BackupFolderObserver(String rootPath) {
		this(rootPath, 0xfff);
	}

	
	private BackupFolderObserver(String rootPath, int mask) {
		super(rootPath, mask);

		this.rootPath = rootPath;
		eventMask = mask;
		watching = true;
		watchers = new HashMap();
		active = false;
		
		handler = ((SyncApplication) SyncApplication.getAppContext()).getMainHandler();
	}


	@Override
	public final void startWatching() {
		watchTree(rootPath);
		active = true;
	}


	/**
	 * Walks the tree with an explicit stack instead of recursion and registers one observer per
	 * folder, including the start folder. For example, /x with subfolders a and .cache registers
	 * /x and /x/a only. EventFlushTask also calls this when a folder is created or moved in.
	 */
	final void watchTree(String rootPath) {

		final Stack<String> folders = new Stack<String>();
		folders.push(rootPath);

		while (!folders.empty()) {

			final String path = folders.pop();
			final File folder = new File(path);

			// The start folder is skipped only when it is both hidden and unreadable; children are
			// filtered more strictly below.
			if (folder.isHidden() && !folder.canRead()) continue;

			// listFiles returns null for a non-directory or on an I/O error, and the check below
			// covers that.
			final File[] children = folder.listFiles();

			final DirectoryObserver dirWatcher = new DirectoryObserver(this, path, eventMask);

			if (watching) dirWatcher.startWatching();
			watchers.put(path, dirWatcher);

			if (children != null && children.length > 0) {
				for (File child : children) {
					final String name = child.getName();
					if (child.isDirectory() && !child.isHidden() && child.canRead() && !name.equals(".") && !name.equals("..")) {
						folders.push(child.getPath());
					}
				}
			}
		}
	}


	/**
	 * Stops and forgets every child observer, so a later startWatching rebuilds the whole map from
	 * a fresh walk.
	 */
	@Override
	public final void stopWatching() {
		for (DirectoryObserver watcher : (Collection<DirectoryObserver>) watchers.values()) {
			watcher.stopWatching();
		}
		watchers.clear();
		active = false;
	}


	@Override
	public final void onEvent(int event, String path) {

		Logger.logDebug("BackupFolderObserver", "onEvent: " + event + " : " + path);

		// Rescan only if some form of backup is enabled
		if (!BackupService.hasEnabledBackupType()) return;

		final File file = new File(path);
		// Deleted or moved-out paths end here, because their file no longer exists; EventFlushTask
		// has already dropped their watchers.
		if (!file.exists() || !file.canRead()) {
			return;
		}


		if (listener != null) {
			FolderListener _listener = listener;
		}

		final SyncApplication context = (SyncApplication) SyncApplication.getAppContext();

		// Plain equality on event codes works because DirectoryObserver masks off flag bits before
		// queuing.
		if (file.isDirectory()) {
			// Folders
			if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO) {
				// Rescan folders if a folder was created or moved in
				context.getBackupController().restartBackup(context);
			}
		} else {
			// Files
			if (event == FileObserver.CREATE || event == FileObserver.MOVED_TO || event == FileObserver.CLOSE_WRITE) {

				final ContentType category = FileTypes.fromFile(file);

				if (ClientPreferences.isAutoUploadEnabledForFileType(category)) {
        		// Each file gets a fresh counts map, and ObserverCallback restarts the backup once
        		// scheduling finishes.
        		final String[] roots = ConnectivityUtils.listExternalVolumes();
            final HashMap<ContentType, Integer> counts = new HashMap<ContentType, Integer>();
        		BackupDatabase.scheduleFile(file.getAbsolutePath(), category, new ObserverCallback(this, category, context), roots, counts);
				}
			}
		}
	}
}
