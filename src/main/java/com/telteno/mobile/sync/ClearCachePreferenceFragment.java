/*
 * Shows the size of the app's temporary cache and of the offline files folder, and clears either
 * one on click. onStart queues both paths, and scanNextPath scans one path at a time with
 * BackupScanController. onStatsReady writes the total size into the matching button summary and
 * moves on to the next queued path. startClearing cancels any scan and runs a FolderClearTask
 * behind a spinner dialog, and no scan starts while clearTask is set. onPause cancels a running
 * scan and puts its path back at the head of the queue, so onResume picks it up again.
 */
package com.telteno.mobile.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.database.BackupControllerListener;
import com.telteno.mobile.sync.backup.database.BackupScanController;
import com.telteno.mobile.sync.backup.database.BackupSession;
import com.telteno.mobile.sync.backup.database.BackupStats;
import com.telteno.mobile.sync.backup.database.BackupTarget;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ButtonPreference;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ClearCachePreferenceFragment extends PreferenceFragment implements BackupControllerListener {

	static final String tag = ClearCachePreferenceFragment.class.getSimpleName();

	private ButtonPreference clearTempCachePreference;	
	private ButtonPreference clearOfflineFilesPreference;
   	/**
   	 * The path being scanned now; onStatsReady uses it to choose which summary to update.
   	 */
   	private String currentPath;
	
	BackupScanController scanTask;
	/**
	 * While non-null, scanNextPath starts nothing, so scanning and clearing never run at the same
	 * time.
	 */
	CompatAsyncTask clearTask;
	ProgressDialog progressDialog;
	
	private boolean showFooter = false;
	
	final String offlineCachePath = OfflineState.getOfflinePath(); 
	final String tempCachePath = SyncApplication.getAppContext().getCacheDir().getAbsolutePath();
   	/**
   	 * FIFO queue of paths still to be scanned; scanNextPath takes entries from index 0.
   	 */
   	final List<String> pendingPaths = new ArrayList<String>();

	/**
	 * Stops any running scan and starts clearing the given path.
	 */
	final void startClearing(final String path) {
		// The running scan is cancelled first so its results cannot overwrite summaries while the
		// folder is being cleared.
		if (scanTask != null) {
			scanTask.cancelScan();
			scanTask = null;
		}
		progressDialog.show();
		clearTask = new FolderClearTask(this, path);
		clearTask.executeCompat(new Void[0]);
	}

	/**
	 * Queues the given path for scanning unless it's already pending.
	 */
	final void queuePathScan(final String path) {
		// Duplicates are skipped, so queuing the same path twice still scans it once.
		if (!pendingPaths.contains(path)) {
			pendingPaths.add(path);
		}
		scanNextPath();
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        	// Arguments are optional; without them the footer logo stays off.
        	showFooter = getArguments().getBoolean("show.footer", false);
        }
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.clear_cache_selections_preferences);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup grp = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		
		if (showFooter) {		
			/**
			 * Show our logo.
			 */
			Resources resources= getResources();
			boolean showLogo = resources.getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO);
			if(showLogo) {
				View logo= inflater.inflate(R.layout.poweredby_logo, container, false);
				grp.addView(logo);
			}	
		}
		
		// The spinner is not cancelable, so the user waits until it is dismissed.
		progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.CLEAR_CACHE_PROGRESS));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		return grp;
	}
	
	final void scanNextPath() {
		// A scan starts only when a path is waiting and no clear task is set; otherwise the call
		// does nothing.
		if (!pendingPaths.isEmpty() && clearTask == null) {
			currentPath = pendingPaths.remove(0);
			scanTask = new BackupScanController();
			final BackupSession session = new BackupSession();
			
			final List<BackupTarget> targets = new ArrayList<BackupTarget>();
			targets.add(new BackupTarget(currentPath));
			final BackupTarget[] targetArray = new BackupTarget[targets.size()];
			
			targets.toArray(targetArray);
			session.addScannedFolders(targetArray);
			session.deactivate();

			session.setControllerListener(this);
			scanTask.startAsyncScan(session);
		}
	}
    
	@Override
	public void onStart() {
		super.onStart();
		
		clearTempCachePreference = (ButtonPreference) getPreferenceManager().findPreference("clear_temporary_cache_button_preference");
		clearTempCachePreference.setSummary(R.string.PROGRESS_SCANNING);
		final ClearCacheClickListener clearCacheClickListener = new ClearCacheClickListener(this);
		clearTempCachePreference.setOnPreferenceClickListener(clearCacheClickListener);

		clearOfflineFilesPreference = (ButtonPreference) getPreferenceManager().findPreference("clear_offline_files_button_preference");
		clearOfflineFilesPreference.setSummary(R.string.PROGRESS_SCANNING);
		final ClearDataClickListener clearDataClickListener = new ClearDataClickListener(this);
		clearOfflineFilesPreference.setOnPreferenceClickListener(clearDataClickListener);
		
		// onStart runs each time the fragment becomes visible, so the queue is reset to exactly
		// the two cache paths instead of growing.
		pendingPaths.clear();
		pendingPaths.add(tempCachePath);
		pendingPaths.add(offlineCachePath);
		
		scanNextPath();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (scanTask != null) {
			scanTask.cancelScan();
		}
	}

	@Override
	public final void onScanCancelled() {
	}

	@Override
	public final void onScanStarted() {}

	@Override
	public final void onStatsReady(final BackupStats stats) {
		scanTask = null;
		final Context context = SyncApplication.getAppContext();
		final ContentType[] types = ContentType.values();

		long totalBytes = 0;
		// Bytes of every content type are summed. Example: 2 MB of images plus 1 MB of other files
		// gives a 3 MB summary.
		for (ContentType type : types) {
			totalBytes += stats.getBytes(type);
		}

		final String summary = FileUtils.formatSize(context, Long.valueOf(totalBytes));
		// This is a reference comparison; it matches when the path was queued from the
		// tempCachePath field itself, and any other path updates the offline row.
		if (currentPath == tempCachePath) {
			clearTempCachePreference.setSummary(String.format(getString(R.string.ACTION_CLEAR_TEMPORARY_CACHE), summary));
		} else {
			clearOfflineFilesPreference.setSummary(String.format(getString(R.string.ACTION_CLEAR_OFFLINE_CACHE), summary));	
		}
		// The dialog is dismissed only after the last queued path has been scanned.
		if (!pendingPaths.isEmpty()) {
			scanNextPath();
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onProgress(int percentage) {}
	
	@Override
	public void onResume() {
		super.onResume();
		// A scan restarts here only if none is running.
		if (scanTask == null) {
			scanNextPath();
		}
	}

	@Override
	public void onPause() {
		if (scanTask != null) {
			scanTask.cancelScan();
			scanTask = null;
			// The interrupted path goes back to the head of the queue so the same scan repeats on
			// resume.
			pendingPaths.add(0, currentPath);
		}
		super.onPause();
	}
}
