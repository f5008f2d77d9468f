package com.telteno.mobile.sync.ueb;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.fullscreen.StreamingState;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackControl;

/** This class is responsible only for pausing/resuming UEB service as needed.
 * Any other version of UEB functionality should not be mixed into this. */
public final class UebSessionPauseableImpl implements PlaybackControl {

	private static final String TAG = "UebSessionPauseableImpl";

	@Override
	public final void start() {
		// Starting playback pauses UEB, so start() pauses and release() resumes.
		Logger.logDebug(TAG, "Pausing UEB.");
		((SyncApplication)SyncApplication.getAppContext()).pauseUebService();
	}

	@Override
	public final void release() {
		Logger.logDebug(TAG, "Resuming UEB.");
		((SyncApplication)SyncApplication.getAppContext()).resumeUebService();
	}

	@Override
	public final boolean isRunning() {
		boolean ok = true;
		if( StreamingState.getInstance().isStreaming() ) {
			Logger.logDebug(TAG, "Can't execute - streaming.");
			ok = false;
		}
		else if (!WriteAccessManager.isFullyWritable()) {
			Logger.logDebug(TAG, "Can't execute - read only mode.");
			ok = false;
		}

		return ok;
	}
}
