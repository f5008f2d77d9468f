/*
 * Base fragment for full-screen audio and video playback with the Android MediaPlayer, which a
 * subclass drives through the abstract startPlayback hook. The media item comes from the
 * constructor or, after recreation, from the saved instance state. When the streaming resource
 * flag is on, startBuffering asks the backend for metadata and getStreamUrl reads a stream URL
 * from the response; otherwise a MediaRetriever downloads the item into the app cache directory.
 * MediaPlayer info, prepared and error callbacks toggle the progress bar, and controller
 * visibility changes are posted as runnables on a shared handler. A StreamingState singleton is
 * switched on and off by the session methods, and each change is broadcast to the activity.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.contentops.MetadataFetchRequest;
import com.telteno.mobile.backend.fsio.contentops.MetadataOperationProvider;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.offline.OfflinePaths;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.Assert;

/**
 * Abstract Fragment base class for audio / video playback using the Android MediaPlayer engine.
 */
public abstract class FullScreenMediaFragment
        extends Fragment
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, RequestCallback, RetrieveListener {
    private static final String logTag = FullScreenMediaFragment.class.getSimpleName();

    /**
     * The item being played; it stays null after the no-argument constructor until onViewCreated
     * restores it from the saved state.
     */
    protected ContentMedia media;
    /**
     * Playback position kept across recreation through the "current_position" key.
     */
    protected int currentPosition;
    protected MediaController mediaController;
    /**
     * Cancelled in onPause; the runnables posted by updateControlsVisibility are tracked in
     * showControlsRunnable instead.
     */
    protected Runnable hideControlsRunnable;
    /**
     * Holds whichever runnable updateControlsVisibility last posted, hide or show, so that it can
     * be removed before another is posted.
     */
    protected Runnable showControlsRunnable;
    /**
     * Returned to the MediaController through getBufferPercentage.
     */
    protected int bufferPercentage;
    /**
     * Released in onDestroy and onError without a null check, so it must be assigned before either
     * of them runs.
     */
    protected WifiManager.WifiLock wifiLock;
    /**
     * Download target for the non-streaming path, named after the media title inside the app cache
     * directory.
     */
    protected File cacheFile;
    protected MediaRetriever retriever;
    protected ProgressBar progressBar;
    /**
     * Read once, when the fragment is constructed; it picks the stream-URL path over the download
     * path in startBuffering and gates the offline playback offer.
     */
    protected boolean streamingEnabled = SyncApplication.getAppContext().getResources().getBoolean(R.bool
            .BOOL_STREAMING_FEATURE_ON);
    /**
     * The pending backend metadata request; it is null when nothing is outstanding and is
     * cancelled on pause, on destroy and in cancelStreamRequest.
     */
    protected MetadataFetchRequest streamRequest;
    protected int bufferingState;
    /**
     * Passed by onError to showPlaybackError to allow the offline playback dialog.
     */
    protected boolean showErrorOnFailure;
    /**
     * Unregistered in onDestroy, so it must have been registered with the activity by then.
     */
    protected BroadcastReceiver broadcastReceiver;
    protected boolean sessionActive = false;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the control runnables run
     * on that thread.
     */
    protected final Handler handler = new Handler();

    protected final View.OnClickListener clickListener = new RefreshClickListener(this);
    int counter = 0;
    /**
     * Non-null once the offline playback dialog has been built; showPlaybackError then does not
     * build a second one.
     */
    Dialog errorDialog = null;

    public FullScreenMediaFragment() {
    }

    public FullScreenMediaFragment(ContentMedia media) {
        // Save the content media item
        this.media = media;
        // The cache file is derived right away so it exists before any call to startBuffering.
        this.cacheFile = getCacheFile(this.media.title);
    }

    private static File getCacheFile(String title) {
        // String.valueOf turns a null title into the name "null", and getName drops any directory
        // parts, so "a/b/song.mp3" becomes "song.mp3" and the file always sits directly in the
        // cache directory.
        String name = new File(String.valueOf(title)).getName();
        return new File(SyncApplication.getAppContext().getCacheDir(), name);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Handle restore
        if (media == null && savedInstanceState != null) {
            // Restore only applies when no media was given, which is the case when the system
            // rebuilds the fragment with the no-argument constructor; the keys match those written
            // in onSaveInstanceState.
            media = (ContentMedia) savedInstanceState.getSerializable("content_media");
            // Regenerate the cache file
            if (media != null) {
                this.cacheFile = getCacheFile(this.media.title);
            }
            currentPosition = savedInstanceState.getInt("current_position");
        }

        // Get the progress bar view to be updated when buffers are loading
        progressBar = (ProgressBar) view.findViewById(R.id.fullscreenProgressBar);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the content media item
        outState.putSerializable("content_media", media);
        // The key must match the one read in onViewCreated.
        outState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callback that is invoked when an error occurs. Resets the download retriever
     * and shows the error dialog.
     */
    @Override
    public final void onError2(String errorCode) {
        // Hides the spinner and returns the retriever to its initial state before any error is
        // shown to the user.
        this.setBufferingVisible(false);
        if (retriever != null) {
            retriever.reset();
        }

        // This one error code ends the attempt quietly, and every other code goes to the host
        // activity's error dialog; the cast requires the host to be a FullScreenMediaActivity.
        if (!errorCode.equals("HTTPCLIENT-881")) {
            ((FullScreenMediaActivity) getActivity()).showErrorDialog(errorCode);
        }
    }

    @Override
    public void onResume() {
        // Pushes the current offline status to the activity before the fragment becomes
        // interactive again.
        OfflineState.sendOfflineUpdate(this.getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pending control runnables are removed so they do not run while paused, and clearing the
        // fields lets updateControlsVisibility start fresh.
        if (showControlsRunnable != null) {
            handler.removeCallbacks(showControlsRunnable);
            this.showControlsRunnable = null;
        }
        if (hideControlsRunnable != null) {
            handler.removeCallbacks(hideControlsRunnable);
            this.hideControlsRunnable = null;
        }
        if (mediaController != null) {
            mediaController.hide();
        }

        // Cancel any pending stream request
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().cancelRequest(streamRequest);
            this.streamRequest = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancel any pending stream request
        if (streamRequest != null) {
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().cancelRequest(streamRequest);
            this.streamRequest = null;
        }
        if (retriever != null) {
            retriever.cancel();
            retriever = null;
        }
        // Both the receiver and the wifi lock must have been set up earlier, since neither is
        // checked for null here.
        this.getActivity().unregisterReceiver(broadcastReceiver);
        if (wifiLock.isHeld()) {
            Logger.logDebug(logTag, "Release wifi lock.");
            wifiLock.release();
        }
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
     * int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Buffering stopped, so the wifi lock is dropped at once instead of waiting for onDestroy.
        if (wifiLock.isHeld()) {
            Logger.logDebug(logTag, "Release wifi lock.");
            wifiLock.release();
        }
        this.setBufferingVisible(false);
        this.showPlaybackError(showErrorOnFailure);
        this.stopOfflineSession();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug(logTag, "onStop");
        // Ends the streaming session whenever the fragment leaves the screen.
        stopOfflineSession();
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        this.setBufferingVisible(false);
        // Playback is started only once the player is prepared, which hands control to the
        // subclass.
        this.startPlayback();
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.logDebug(logTag, "MediaPlayer info - What: " + what + " Extra: " + extra);
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            // Start buffering
            this.setBufferingVisible(true);
        }
        else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            // End buffering
            this.setBufferingVisible(false);
        }

        // Returning false reports the info event as not handled by this listener.
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.MediaController.MediaPlayerControl#getBufferPercentage()
     */
    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /* (non-Javadoc)
     * @see android.widget.MediaController.MediaPlayerControl#canPause()
     */
    @Override
    public boolean canPause() {
        // The controller always offers pause and seeking in both directions, whatever the media
        // source.
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.MediaController.MediaPlayerControl#canSeekBackward()
     */
    @Override
    public boolean canSeekBackward() {
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.MediaController.MediaPlayerControl#canSeekForward()
     */
    @Override
    public boolean canSeekForward() {
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.MediaController.MediaPlayerControl#getAudioSessionId()
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Called from onPrepared, so a subclass may assume the MediaPlayer is prepared when it runs.
     */
    abstract void startPlayback();

    /**
     * @param visible Whether buffering should be shown or hidden
     */
    protected final void setBufferingVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the playback error, or offers offline playback when streaming is enabled
     * and not currently active.
     *
     * @param showErrorDialog Whether the offline playback dialog may be shown
     */
    protected final void showPlaybackError(boolean showErrorDialog) {

        // The plain error message is shown when the caller forbids the dialog, streaming is off, a
        // streaming session is already running, or the device is offline; only the remaining case,
        // for example dialog allowed, streaming on, not streaming and online, offers offline
        // playback.
        if (!showErrorDialog || !streamingEnabled || StreamingState.getInstance().isStreaming() || OfflineState
                .isOffline()) {
            ((FullScreenMediaActivity) getActivity()).showErrorDialogFromResource(R.string
                    .ERROR_UNABLE_TO_OPEN_FILE);
        }
        else if (errorDialog == null) {
            // The dialog cannot be cancelled, so the user has to answer yes or no; only the
            // positive button has a listener.
            errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME))
                    .setMessage(getString(R.string.ERROR_OFFLINE_PLAYBACK_DESCRIPTION)).setCancelable(false)
                    .setPositiveButton(getString(R.string.YES), new SetStateClickListener(this))
                    .setNegativeButton(R.string.NO, null).create();

            // The dismiss handler receives this fragment, which gives it access to errorDialog.
            errorDialog.setOnDismissListener(new OnDismissHandler(this));

            errorDialog.show();
        }
    }

    protected final void startBuffering() {
        // Follows one of two paths, a backend stream-URL request or a local download, both chosen
        // by streamingEnabled.
        Logger.logDebug(logTag, "Start buffering");
        if (streamingEnabled) {
            // This fragment is the callback for the request, and the progress bar stays visible
            // until a response or a prepared player hides it.
            MetadataOperationProvider operationProvider = new MetadataOperationProvider(media.path, true, false);
            streamRequest = new MetadataFetchRequest(operationProvider);
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().sendRequest(streamRequest, this);
            setBufferingVisible(true);
        }
        else {
            // Remove old cache file if present
            if (cacheFile != null) {
                // Deleting first means the download starts from an empty file; delete returns
                // false when there is no file, which is not treated as an error.
                if (cacheFile.delete()) {
                    Logger.logDebug(logTag, "Deleted an already existing target file.");
                }
            }

            // Cancel any pending retrieve requests
            if (retriever != null) {
                Logger.logDebug(logTag, "Cancel pending retriever request (if such exists).");
                // The cancelled retriever is dropped so the branch below starts a new one.
                retriever.cancel();
                retriever = null;
            }

            // Start retrieving the item
            if (retriever != null && retriever.getState() != RetrieveState.MEDIA_RETRIEVE_STATE_IDLE) {
                if (retriever.getState() == RetrieveState.MEDIA_RETRIEVE_STATE_ACTIVE) {
                    // Already downloading, do nothing
                    Logger.logDebug(logTag, "Download active");
                }
                else {
                    // Download was canceled, reset the retriever
                    Logger.logDebug(logTag, "Download canceled");
                    this.setBufferingVisible(false);
                    if (retriever != null) {
                        retriever.reset();
                    }
                }
            }
            else {
                // Create and start the retriever
                retriever = new MediaRetriever(this, media.getDataUrl(), cacheFile);
                try {
                    Logger.logDebug(logTag, "Retriever start.");
                    retriever.start();
                    // Show the progress bar
                    this.setBufferingVisible(true);
                }
                catch (FileNotFoundException e) {
                    // If start cannot open the file, only the spinner is hidden and no error is
                    // shown to the user.
                    this.setBufferingVisible(false);
                }
            }
        }
    }

    /**
     * Resets the retriever, canceling any ongoing background download.
     */
    protected final void resetRetriever() {
        Logger.logDebug(logTag, "resetRetriever");
        if (retriever != null) {
            Logger.logDebug(logTag, "Cancelling retriever from state " + retriever.getState());
            retriever.cancel();
            retriever = null;
        }
        // Reports zero out of 100 through the listener callback so the progress display returns to
        // empty.
        onProgress(0L, 100L);
    }

    /**
     * Updates the visibility of the controls.
     */
    protected final void updateControlsVisibility() {
        if (showControlsRunnable != null) {
            handler.removeCallbacks(showControlsRunnable);
            this.showControlsRunnable = null;
        }
        FragmentActivity activity = FullScreenMediaFragment.this.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Toggles the controls: when they are shown a hide is posted, otherwise a show;
        // mediaController must be set before this is called.
        if (mediaController.isShown()) {
            showControlsRunnable = new HideControlsRunnable(this);
        }
        else {
            showControlsRunnable = new ShowControlsRunnable(this);
        }
        handler.post(showControlsRunnable);
    }

    /**
     * Gets the offline file associated with the media item.
     *
     * @return The offline file
     */
    protected final File getOfflineFile() {
        // The location is resolved by OfflinePaths for the current media item.
        return (new OfflinePaths()).getOfflineFile(media);
    }

    /**
     * Checks if the media item is fully downloaded.
     *
     * @return {@code true} if fully downloaded, {@code false} otherwise.
     */
    protected final boolean isFullyDownloaded() {
        // A missing file reports length 0, so for size 1000 a complete 1000-byte file with access
        // level 1 or 2 returns true, while 999 bytes or access level 3 returns false.
        boolean fullSize = this.getOfflineFile().length() == media.size;
        boolean accessLevel = media.accessLevel == 1 ||
                media.accessLevel == 2;
        return fullSize && accessLevel;
    }

    protected final void stopOfflineSession() {
        // Update the streaming state
        if (StreamingState.getInstance().isStreaming()) {
            // The broadcast is sent only when the state actually changes, so an onError followed
            // by onStop sends it once; getActivity must still return an activity.
            StreamingState.getInstance().setStreaming(false);
            this.getActivity().sendBroadcast(new Intent(FullScreenActivity.STREAMING_STATE_ACTION));
        }
    }

    protected final String getStreamUrl(BatchOperationResponse response) {
        // A null response raises an AssertionFailedError rather than returning null.
        Assert.assertNotNull("Response not allowed to be null.", response);

        // The user data is read before the success check; it is used only when the response
        // succeeded.
        ContentMedia result = (ContentMedia) response.getUserData();
        String url = null;

        // The result is null on any failure, so callers must check it before using it; a
        // successful response without a stream URL means the file type is not supported.
        if (response.isSuccess()) {
            // Response successful
            if (result != null) {
                url = result.getStreamUrl();
                if (url == null) {
                    // Content is not of supported type
                    showUnsupportedFileError();
                }
            }
            else {
                // No content media in the result
                Logger.logError(logTag, "Stream request failed, no result content" + " media.");
                showUnsupportedFileError();
            }
        }
        else {
            // Batch response failed
            Logger.logError(logTag, "Stream URL batch request failed: " + response.getCode() + " " + response.getBody());

            FsioCommand.isRevocationCode(response.getCode());
        }
        return url;
    }

    private void showUnsupportedFileError() {
        FragmentActivity activity = getActivity();
        // The activity can be gone by the time a response arrives, and then the error is skipped.
        if (activity != null) {
            ((FullScreenMediaActivity) activity).showErrorDialogFromResource(R.string.ERROR_UNSUPPORTED_FILE);
        }
    }

    protected final void cancelStreamRequest() {
        // Safe to call more than once, because the field is cleared after the first cancel.
        if (streamRequest != null) {
            Logger.logDebug(logTag, "Cancel the pending stream request.");
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().cancelRequest(streamRequest);
            streamRequest = null;
        }
    }

    protected final void startOfflineSession() {
        // The counterpart of stopOfflineSession: it sets the flag and broadcasts only when
        // streaming was off.
        if (!StreamingState.getInstance().isStreaming()) {
            StreamingState.getInstance().setStreaming(true);
            this.getActivity().sendBroadcast(new Intent(FullScreenActivity.STREAMING_STATE_ACTION));
        }
    }
}
