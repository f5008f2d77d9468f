/*
 * Plays one video in full screen, either from a local file (an offline copy or a fully cached
 * download) or from a stream URL returned by a backend request, drawing onto a SurfaceView.
 * Playback waits for a usable surface: playMedia only sets pendingPlay while the surface is
 * invalid, surfaceChanged marks it valid and retries, and surfaceDestroyed pauses and marks play
 * pending again. setUpPlayer builds one MediaPlayerHandler that reports prepare, buffering,
 * completion, error, info and size events back to this fragment, and startPlayback runs only once
 * that handler reports it is prepared. onPause saves the position and resets the player, onResume
 * picks the source again, and onDestroy releases the player for good.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.MediaPlayerHandler;
import com.telteno.mobile.sync.util.PlayerError;
import com.telteno.mobile.sync.util.PlayerListener;
import com.telteno.mobile.sync.util.PlayerState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.StringTokenizer;

/**
 * Fragment for showing video content in full screen.
 */
public class FullScreenVideoFragment extends FullScreenMediaFragment
    implements MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PlayerListener {

    /** Log tag string for Logcat */
    static final String TAG = FullScreenVideoFragment.class.getSimpleName();

    /** Playback position saved on pause and restored when playback starts. */
    private int savedPosition;

    /** Used to mark wether surface is invalid */
    private boolean surfaceInvalid = true;

    /** Video surface view */
    private VideoSurfaceView videoSurfaceView;
    /** Current surface holder */
    private SurfaceHolder surfaceHolder;

    /** Posted to handler when playback starts */
    private Runnable hideRunnable;

    /** Posted to handler when playback starts again in an active session */
    private Runnable bufferRunnable;

    /** Indicates that media play is pending until the surface is valid */
    private boolean pendingPlay = false;

    /** Streaming url for video */
    private String streamUrl = null;

    /** Used for media playback */
    MediaPlayerHandler playerController;

    /**
     * Creates the Fragment for video content.
     *
     * @param media Reference to the media content.
     */
    public FullScreenVideoFragment(final ContentMedia media) {
        super(media);
    }

    /**
     * Pauses media playback if something is playing.
     *
     * @return True if something was playing (and now paused), false otherwise.
     */
    public final boolean pausePlayback() {
        // The null check is needed because the handler exists only after setUpPlayer and is set to
        // null again in onViewCreated and onDestroy.
        if ((null != playerController) && playerController.isPlaying()) {
            Logger.logDebug(TAG, "Pause requested, pausing media play back.");
            playerController.pause();
            return true;
        } else {
            Logger.logDebug(TAG, "Pause requested, not playing anything.");
            return false;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered on the hosting activity for three actions: the offline state
        // change, the app's error broadcast, and audio becoming noisy, which Android sends for
        // example when headphones are unplugged.
        broadcastReceiver = new PlaybackBroadcastReceiver(this);

        IntentFilter filter = new IntentFilter(
                "com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
        filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getActivity().registerReceiver(broadcastReceiver, filter);

        // A full-mode Wi-Fi lock is created here but acquired only in playStream, so playback from
        // a local file never holds it; onCompletion and the failure path of playStream release it.
        WifiManager systemService = (WifiManager) SyncApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = systemService.createWifiLock(WifiManager.WIFI_MODE_FULL,
                "MediaPlayerVideo");

        // Both values start at zero: bufferingState drives the retry branch in playMedia, and a
        // savedPosition of zero tells startPlayback not to seek.
        bufferingState = 0;
        savedPosition = 0;

        setSystemUiHidden(false);

        // The controller calls back into this fragment through VideoFragmentListener; it is bound
        // to the player and anchored to the video container later, in startPlayback.
        mediaController = new FullScreenMediaController(getActivity(),
                new VideoFragmentListener(this));
    }

    final void setSystemUiHidden(final boolean hidden) {
        if (hidden) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fullscreen_video_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view throws away any player left from an earlier view: it is stopped if
        // playing, reset and dropped, and the saved position is cleared so the next start does not
        // seek.
        if (null != playerController) {
            if (playerController.isPlaying()) {
                playerController.stop();
            }
            playerController.reset();
            playerController = null;
            savedPosition = 0;
        }

        // The callback is removed from the old holder before the new one is taken, so events from
        // a stale surface no longer reach this fragment.
        if (null != surfaceHolder) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }

        videoSurfaceView = null;

        // The view is looked up through the activity rather than the passed view, so the
        // fragment's layout must already be attached to the activity at this point.
        videoSurfaceView = (VideoSurfaceView) getActivity().findViewById(R.id.fullscreenVideoSurfaceView);

        videoSurfaceView.setClickable(true);
        surfaceHolder = videoSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are the surface type MediaPlayer needs on older Android releases; newer
        // releases set it automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        resetRetriever();

        videoSurfaceView.setOnClickListener(clickListener);
        getActivity().findViewById(R.id.fullscreenVideoContainer).setOnClickListener(
                clickListener);
    }

    /**
     * Plays from cacheFile when streamUrl is null and from the stream otherwise. With an invalid
     * surface it only records pendingPlay and returns, and surfaceChanged calls it again; it also
     * returns quietly if the surface view has been dropped.
     */
    private void playMedia() {
        if (surfaceInvalid) {
            Logger.logInfo(TAG, "Surface is not valid.");
            pendingPlay = true;
            return;
        }

        pendingPlay = false;

        if (null == videoSurfaceView) {
            Logger.logInfo(TAG, "No video surface available");
            return;
        }

        setUpPlayer();

        // Local path: the file is opened and handed to the player as a file descriptor together
        // with its full length, and the stream is closed in finally whether or not this succeeds.
        if (null == streamUrl) {
            FileInputStream fis = null;

            final File file = cacheFile;

            try {
                String name = file.getAbsolutePath();
                fis = new FileInputStream(name);
                FileDescriptor fd = fis.getFD();

                playerController.setDataSource(fd, file.length());
            } catch (Exception ex) {
                // If opening the file or setting the source fails, the player is stopped if needed
                // and reset, and showPlaybackError receives showErrorOnFailure, which onResume
                // sets to true on both local-file paths.
                if (playerController != null) {
                    // Clean up.
                    if (playerController.isPlaying()) {
                        playerController.stop();
                    }
                    playerController.reset();
                }

                // Display error to user.
                showPlaybackError(showErrorOnFailure);

                Logger.logError(TAG, "onBufferingComplete failed "
                        + ex.getMessage());
            } finally {
                IoUtils.closeQuietly(fis);
            }

            // Preparing runs synchronously here and is attempted only when the handler reports it
            // is initialized; success clears bufferingState back to zero.
            if (playerController != null && playerController.isInitialized()) {
                // Prepare playback from the local file.
                try {
                    playerController.prepare();
                    bufferingState = 0;
                } catch (Exception ex) {
                    // Clean up
                    if (playerController.isPlaying()) {
                        playerController.stop();
                    }
                    playerController.reset();

                    // A negative bufferingState counts the retries still allowed: each failure
                    // moves it one step toward zero and reruns onComplete, which calls playMedia
                    // again. Example: starting at -2, the first failure retries at -1, the second
                    // retries at 0, and a third failure shows the error and leaves it at 0.
                    if (bufferingState < 0) {
                        ++bufferingState;
                        // Reset current player and retry.
                        final boolean oldShowError = showErrorOnFailure;
                        onComplete();
                    } else {
                        // Display error to user.
                        showPlaybackError(showErrorOnFailure);

                        Logger.logError(TAG, "onBufferingComplete failed "
                                + ex.getMessage());
                        bufferingState = 0;
                    }
                }
            }
        } else {
            playStream(streamUrl);
        }
    }

    /**
     * Sets the stream as source and prepares asynchronously, so readiness arrives later through
     * onPrepared. The Wi-Fi lock is taken before preparing and the offline session starts only if
     * neither step threw; on any failure the session stops, the player is reset and the lock is
     * released. setUpPlayer must have run first, since playerController is used here without a
     * null check.
     */
    private void playStream(String streamUrl) {
        try {
            playerController.setDataSource(streamUrl);
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            playerController.prepareAsync();

            startOfflineSession();
        } catch (Exception e) {
            Logger.logDebug(TAG, "requestDone exception: " + e.toString());
            stopOfflineSession();

            if (playerController.isPlaying()) {
                playerController.stop();
            }
            playerController.reset();

            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    @Override
    public final void onProgress(final long progress, final long max) {
        // The product is computed in long before the cast, so large byte counts do not overflow;
        // max must be nonzero. Example: progress 50 of max 200 gives 100 * 50 / 200 = 25.
        bufferPercentage = (int) (100 * progress / max);
    }

    /**
     * Called when buffering has finished: hides the indicator, forces the percentage to 100 and
     * tries playback, which still waits if the surface is not valid yet.
     */
    @Override
    public final void onComplete() {
        setBufferingVisible(false);
        onProgress(100, 100);
        playMedia();
    }

    @Override
    public void onResume() {
        Logger.logDebug(TAG, "onResume");

        // The surface view was hidden in onPause, so it is shown again and this fragment is
        // registered on its current holder.
        if (videoSurfaceView != null) {
            videoSurfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = videoSurfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        setBufferingVisible(true);

        if (hideControlsRunnable != null) {
            handler.removeCallbacks(hideControlsRunnable);
            hideControlsRunnable = null;
        }

        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
        }

        // A complete offline copy is played from disk; otherwise a cache file whose length equals
        // a positive media.size counts as fully cached; anything else starts buffering. Example:
        // with media.size 0 even an empty cache file never counts as cached, so buffering starts.
        if (isFullyDownloaded()) {
            cacheFile = getOfflineFile();
            showErrorOnFailure = true;
            playMedia();
        } else {
            boolean fullyCached = cacheFile != null && 0 < media.size
                                  && cacheFile.length() == media.size;

            if (fullyCached) {
                showErrorOnFailure = true;
                playMedia();
            } else {
                // showErrorOnFailure is false on the buffering path and true on both local-file
                // paths; playMedia later passes it to showPlaybackError.
                showErrorOnFailure = false;

                // With no valid surface, any outstanding stream request is cancelled and the
                // player torn down before buffering starts again.
                if (surfaceInvalid) {
                    Logger.logDebug(TAG, "Surface not valid...");
                    stopAndHide();
                }

                onProgress(0, 100);
                startBuffering();
            }
        }

        // The parent's onResume runs only after the source has been chosen and playback or
        // buffering requested.
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG, "onPause");

        // The queued controls runnable is removed so it cannot run while the fragment is paused.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }

        if (null != playerController) {
            // The position must be read before cleanUpPlayer resets the player; startPlayback
            // seeks back to it on the next start.
            savedPosition = playerController.getCurrentPosition();

            if (null != videoSurfaceView) {
                // Hide the video surface view
                videoSurfaceView.setVisibility(View.INVISIBLE);
            }

            cleanUpPlayer();
            // Clearing both sources and the pending flag makes onResume choose a source again from
            // scratch.
            cacheFile = null;
            streamUrl = null;
            pendingPlay = false;
        }

        super.onPause();
    }

    /**
     * Stops if playing and resets the handler but keeps the object, so a later setUpPlayer can
     * initialize it again; only onDestroy releases it.
     */
    private void cleanUpPlayer() {
        Logger.logDebug(TAG, "cleanUpMediaPlayer");
        if (null != playerController) {
            if (playerController.isPlaying()) {
                playerController.stop();
            }

            playerController.reset();
        }

        resetRetriever();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        // Teardown order: stop, detach this fragment from the surface holder, then reset and
        // release; the handler is set to null so every other method sees that no player exists.
        if (null != playerController) {

            if (playerController.isPlaying()) {
                playerController.stop();
            }
            if (videoSurfaceView != null) {
                if (null == surfaceHolder) {
                    surfaceHolder = videoSurfaceView.getHolder();
                }

                videoSurfaceView = null;
            }

            if (null != surfaceHolder) {
                surfaceHolder.removeCallback(this);
                surfaceHolder = null;
            }

            playerController.reset();
            playerController.release();
            playerController = null;
        }

        super.onDestroy();
    }

    // Surface callback

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Logger.logDebug(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        Logger.logDebug(TAG, "surfaceChanged");
        // The surface counts as valid only from its first surfaceChanged, not from surfaceCreated,
        // so playback waits until the surface has a format and size.
        surfaceInvalid = false;

        if (pendingPlay) {
            playMedia();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Logger.logDebug(TAG, "surfaceDestroyed");

        // Only a player in a playback state is marked pending, so the next surfaceChanged calls
        // playMedia again to restore it on the new surface.
        if (null != playerController) {
            if (playerController.isInPlaybackState()) {
                if (playerController.isPlaying()) {
                    pause();
                }

                pendingPlay = true;
            }
        }

        surfaceInvalid = true;
    }

    // Listener callbacks from mediaplayer

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        // Passes the size on so the view can fit the video's proportions; onPrepared also calls
        // this with decoder or parsed values.
        if (videoSurfaceView != null) {
            videoSurfaceView.setVideoSize(width, height);
        }
    }

    /**
     * At the end of playback the progress bar shows 100, the position is cleared so a replay
     * starts from the beginning, stream state is torn down when streaming, the Wi-Fi lock and
     * offline session end, and the activity finishes.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        Logger.logDebug(TAG, "MediaPlayer#onCompletion");

        // Putting progress to 100 percentage at the end
        progressBar.setProgress(100);

        // Reset position.
        savedPosition = 0;

        if (streamingEnabled) {
            stopAndHide();
        }

        if (wifiLock.isHeld()) {
            Logger.logDebug(TAG, "Release wifi lock.");
            wifiLock.release();
        }

        stopOfflineSession();

        getActivity().finish();
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what,
            final int extra) {

        Logger.logDebug(TAG, "MediaPlayer#onError - what:" + what + " extra:" + extra + " (hex:"
                        + Integer.toHexString(extra) + ")");

        // Errors with no handler are only logged; otherwise buffering is hidden and the player is
        // stopped and reset before the parent's error handling runs.
        if (null != playerController) {
            setBufferingVisible(false);

            if (playerController.isPlaying()) {
                playerController.stop();
            }

            playerController.reset();

            super.onError(mediaPlayer, what, extra);
        } else {
            Logger.logDebug(TAG, "No mediaplayer handler. Error ignored.");
        }

        // Returning true tells MediaPlayer the error was handled, so it does not follow it with an
        // onCompletion call.
        return true;
    }

    /**
     * Creates the handler only once and registers this fragment for six MediaPlayer listener
     * types; initialize and setDisplay run on every call, so a handler reset by cleanUpPlayer is
     * reused with the current surface holder.
     */
    void setUpPlayer() {
        if (null == playerController) {
            playerController = new MediaPlayerHandler(surfaceHolder, this, this);

            playerController.setListener((MediaPlayer.OnPreparedListener) this);
            playerController.setListener((MediaPlayer.OnBufferingUpdateListener) this);
            playerController.setListener((MediaPlayer.OnCompletionListener) this);
            playerController.setListener((MediaPlayer.OnErrorListener) this);
            playerController.setListener((MediaPlayer.OnInfoListener) this);
            playerController.setListener((MediaPlayer.OnVideoSizeChangedListener) this);
        }

        playerController.initialize();
        playerController.setDisplay(surfaceHolder);
    }

    /**
     * Handles the result of the stream URL request. Without a surface view it only hides
     * buffering; when media has pendingOps equal to 0 it shows the transcoding error; otherwise it
     * reads operation 0 of streamRequest and either plays the returned URL or shows the streaming
     * error.
     */
    @Override
    public final void onRequestDone(final BackendRequest request) {
        String response = null;

        if (null == videoSurfaceView && media != null) {
            setBufferingVisible(false);
            Logger.logInfo(TAG, "No video surface available");
        } else if (null != media && media.pendingOps == 0) {
            Logger.logError(TAG, "Metadata out of date.");
            setBufferingVisible(false);
            ((FullScreenMediaActivity) getActivity())
                    .showErrorDialogFromResource(R.string.ERROR_MEDIA_TRANSCODING_IN_PROGRESS);
        } else {

            if (null != streamRequest) {
                if (request.isSuccessful()) {
                    // Check received response.
                    final BatchOperationResponse opResponse =
                        streamRequest.getOperation(0).getResponse();
                    if (null != opResponse) {
                        response = getStreamUrl(opResponse);

                        // When no URL came back and the response code is 169, one retry is posted
                        // after 5000 ms unless a retry runnable is already pending; returning
                        // early leaves streamRequest set for that retry.
                        if (response == null && hideControlsRunnable == null
                                && 169 == opResponse.getCode()) {
                            Logger.logDebug(TAG,
                                            "Retrying stream url fetch after a delay.");
                            hideControlsRunnable = new StreamRetryRunnable(this);
                            handler.postDelayed(hideControlsRunnable, 5000);
                            return;
                        }
                    } else {
                        Logger.logError(TAG, "Batch operation response was null.");
                    }
                }

                // Every outcome other than the delayed retry clears the request, including an
                // unsuccessful one.
                streamRequest = null;
            }

            if (null == response) {
                setBufferingVisible(false);
                ((FullScreenMediaActivity) getActivity())
                        .showErrorDialogFromResource(R.string.ERROR_MEDIA_STREAMING_FAILED);
            } else {
                // The URL is kept so that a later playMedia, for example after the surface
                // changes, streams from it instead of reading cacheFile.
                streamUrl = response;

                if (videoSurfaceView != null) {
                    if (videoSurfaceView.getVisibility() != View.VISIBLE) {
                        videoSurfaceView.setVisibility(View.VISIBLE);
                    }

                    if (null == surfaceHolder) {
                        surfaceHolder = videoSurfaceView.getHolder();
                    }
                }

                // setUpPlayer must run before playStream, which uses the handler without a null
                // check.
                setUpPlayer();
                playStream(streamUrl);
            }
        }
    }


    // MediaPlayer.OnBufferingUpdateListener

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        Logger.logDebug(TAG, "buffering update: " + percent);
        // MediaPlayer reports buffering directly as a percent, so it replaces the value onProgress
        // derived.
        bufferPercentage = percent;
    }

    // AudioManager.OnAudioFocusChangeListener

    @Override
    public void onAudioFocusChange(final int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                // and reset media player
                if (playerController != null) {
                    if (playerController.isPlaying()) {
                        playerController.stop();
                    }
                    playerController.reset();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                if (playerController != null && playerController.isPlaying()) {
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (playerController != null && playerController.isPlaying()) {
                    playerController.adjustVolume();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The size comes from the decoder first; if either dimension is 0, the file info string is
     * parsed as WIDTHxHEIGHT instead, so "1280x720" yields 1280 and 720. A string without exactly
     * two tokens, with non-numeric tokens or with a non-positive dimension leaves the size
     * unchanged.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        setBufferingVisible(false);

        boolean sizeUpdated = false;
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();

        if (width > 0 && height > 0) {
            onVideoSizeChanged(mp, width, height);
            sizeUpdated = true;
        }

        // Fall back to the resolution given in the file info.
        if (!sizeUpdated) {
            final String resolution = media.getFileInfo().getPreviewUrl();
            if (null != resolution) {
                final StringTokenizer tokenizer = new StringTokenizer(resolution, "x");

                // We are expecting resolution in form of int x int.
                if (tokenizer.countTokens() == 2) {
                    try {
                        width = Integer.parseInt(tokenizer.nextToken());
                        height = Integer.parseInt(tokenizer.nextToken());

                        if (width > 0 && height > 0) {
                            onVideoSizeChanged(mp, width, height);
                        }
                    } catch (NumberFormatException e) {
                        Logger.logDebug(TAG, "Resolution not parsable: " + e.getMessage());
                    }
                }
            }
        }

        // The parent's onPrepared runs only after the surface has been given its size.
        super.onPrepared(mp);
    }

    /**
     * Does nothing until the handler reports it is prepared, and stops early if the activity is
     * gone or finishing. Otherwise it shows the surface, binds the controller, posts the controls
     * runnable, seeks to any saved position, requests audio focus and starts playback.
     */
    @Override
    protected final void startPlayback() {
        if (playerController == null || !playerController.isPrepared()) {
            return;
        }

        AnalyticsWrapper.trackMediaPlayed(media.type);
        if (videoSurfaceView != null
                && videoSurfaceView.getVisibility() != View.VISIBLE) {
            videoSurfaceView.setVisibility(View.VISIBLE);
        }

        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(activity
            .findViewById(R.id.fullscreenVideoContainer));

        // Any earlier controls runnable is removed first so only one is ever queued.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }

        hideRunnable = new ControlsShowRunnable(this);
        handler.post(hideRunnable);

        if (playerController != null) {
            // Zero means there is nothing to restore; onCompletion and onViewCreated set it back
            // to zero.
            if (savedPosition != 0) {
                playerController.seekTo(savedPosition);
            }

            playerController.requestAudioFocus();

            playerController.start();

            // The first start only marks the session active; each later start in the same session
            // posts a fresh DelayedSetupRunnable and removes any one still queued.
            if (sessionActive) {
                if (bufferRunnable != null) {
                    handler.removeCallbacks(bufferRunnable);
                    bufferRunnable = null;
                }

                bufferRunnable = new DelayedSetupRunnable(this);
                handler.post(bufferRunnable);
            } else {
                sessionActive = true;
            }
        }
    }

    /**
     * Cancels any outstanding stream request even when no player exists, then hides the surface
     * and cleans up the player only if there is one.
     */
    private void stopAndHide() {
        cancelStreamRequest();

        if (null != playerController) {
            if (videoSurfaceView != null) {
                videoSurfaceView.setVisibility(View.INVISIBLE);
            }

            cleanUpPlayer();
        }
    }

    @Override
    public void start() {
        if (null != playerController) {
            playerController.start();
        }
    }

    @Override
    public void pause() {
        if (null != playerController) {
            playerController.pause();
        }
    }

    @Override
    public int getDuration() {
        // These controller queries return 0 or false when no handler exists, so the media
        // controller can poll them before setUpPlayer or after onDestroy.
        return playerController == null ? 0 : playerController.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return playerController == null ? 0 : playerController.getCurrentPosition();
    }

    @Override
    public void seekTo(final int position) {
        if (null != playerController) {
            playerController.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        if (null == playerController) {
            return false;
        }

        return playerController.isPlaying();
    }

    @Override
    public final void onError3(final MediaPlayer mp, final PlayerError what, final Exception e) {
        Logger.logDebug(TAG, "onError from handler, exception: " + e);
        AnalyticsWrapper.trackMediaPlayFailed(media.type);
        String ex = e != null ? e.toString() : "null";
        Logger.logDebug(TAG, "MediaPlayer error: " + what.name() + " exception: " + ex);
        // The PlayerError ordinal is passed as the what code with extra 0, so handler errors go
        // through the same log, reset and parent path as errors from MediaPlayer.
        onError(mp, what.ordinal(), 0);
    }
    @Override
    public final void onStateChanged(final PlayerState state, final PlayerState state2) {
        Logger.logDebug(TAG, "State changes are not handled at video fragment.");
    }
    @Override
    public final void onCompletion2() {
        Logger.logDebug(TAG, "Audio focus gained at video fragment.");
    }
    @Override
    public final void onPlayingChanged(final boolean what) {
        Logger.logDebug(TAG, "Audio focus lost at video fragment.");
        // Any playing-state change pauses playback; the boolean argument is not checked.
        pause();
    }

}
