/*
 * Plays one audio item through a bound MediaPlayerService and drives the full-screen controls for
 * it. onCreate registers a receiver, creates a wifi lock and binds the service, and onViewCreated
 * loads cover art and fills the info rows. requestSource picks the source: an offline copy or
 * complete cache file goes straight to startPlaybackSource, and anything else starts buffering,
 * which later reaches the same method through onComplete. onRequestDone sets a stream URL instead,
 * retrying the URL fetch after a delay in one case. Seeks pause playback and set seekPending,
 * which makes start and pause do nothing until onSeekComplete posts StartRunnable.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import junit.framework.Assert;

public class FullScreenAudioFragment extends FullScreenMediaFragment implements MediaPlayer.OnSeekCompleteListener, StreamingListener {

	static final String TAG = FullScreenAudioFragment.class.getSimpleName();
	/**
	 * Set as soon as bindService is called; onDestroy reads it to decide whether unbindService is
	 * needed, and onResume reads it to decide whether to bind again.
	 */
	private boolean serviceBound;
	private ServiceConnection serviceConnection;
	ImageView coverImage;
	MediaPlayerService playerService;
	private ViewGroup audioInfoLayout;
	private TextView titleView;
	private TextView infoRow1View;
	private TextView infoRow2View;
	Runnable retryRunnable = null;
	/**
	 * True only between a seek that paused running playback and the matching onSeekComplete.
	 */
	boolean seekPending = false;
	private Runnable seekRunnable = null;
	ViewGroup imageIconLayout;

	/**
	 * Cancels any stream-URL retry that is still queued, so only one path can end up setting the
	 * player source.
	 */
	static void requestSource(FullScreenAudioFragment fragment) {
		if (fragment.retryRunnable != null) {
			fragment.handler.removeCallbacks(fragment.retryRunnable);
			fragment.retryRunnable = null;
		}
		// An offline copy is played directly, and a failure there shows an error dialog.
		if (fragment.isFullyDownloaded()) {
			fragment.cacheFile = fragment.getOfflineFile();
			fragment.showErrorOnFailure = true;
			fragment.startPlaybackSource();
		} else if (fragment.cacheFile != null && 0L < fragment.media.size && fragment.cacheFile.length() == fragment.media.size) {
			// the cached file is already complete
			fragment.showErrorOnFailure = true;
			fragment.startPlaybackSource();
		} else {
			// On the buffering path the error flag is off, and the buffer percentage starts again
			// from 0.
			fragment.showErrorOnFailure = false;
			fragment.onProgress(0L, 100L);
			fragment.startBuffering();
		}
	}

	/**
	 * Clears the pending-seek flag so start and pause act again; the result is always false.
	 */
	static boolean clearSeekPending(FullScreenAudioFragment fragment) {
		fragment.seekPending = false;
		return false;
	}

	static void showMediaController(FullScreenAudioFragment fragment) {
		if (fragment.mediaController != null && fragment.mediaController.isEnabled()) {
			fragment.mediaController.invalidate();
			fragment.mediaController.show();
		}
	}

	public FullScreenAudioFragment(ContentMedia media) {
		super(media);
	}
		
	/**
	 * Returns true only when the service exists and its pause call did not throw.
	 */
	public final boolean pausePlayback() {
		
		boolean isPlaying = false;
		if (null != playerService) {
			Logger.logDebug(TAG, "Pause requested, pausing media play back.");
			try {
				playerService.pause();
				isPlaying = true;
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not pause audio playback at this time.\n" + e.getMessage());
			}
		} else {
			Logger.logDebug(TAG, "Pause requested, not playing anything.");
		}
		return isPlaying;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastReceiver = new AudioNoiseReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
		filter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		getActivity().registerReceiver(broadcastReceiver, filter);
		// The lock is only created here; onRequestDone acquires it for streaming, and it is
		// released on completion or on a failed stream setup.
		wifiLock = ((WifiManager)SyncApplication.getAppContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayerAudio");
		this.bufferingState = 0;
		// A zero position means startPlayback does not seek before resuming.
		this.currentPosition = 0;		
		this.bindPlaybackService();		
		mediaController = new FullScreenMediaController(getActivity(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fullscreen_audio_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		imageIconLayout = (ViewGroup)view.findViewById(R.id.fullscreenImageIconLayout);
		coverImage = (ImageView)view.findViewById(R.id.fullscreenImage);
		audioInfoLayout = (ViewGroup)view.findViewById(R.id.fullscreenAudioInfo);
		titleView = (TextView)audioInfoLayout.findViewById(R.id.fullscreenAudioInfoTitle);
		infoRow1View = (TextView)audioInfoLayout.findViewById(R.id.fullscreenAudioInfoRow1);
		infoRow2View = (TextView)audioInfoLayout.findViewById(R.id.fullscreenAudioInfoRow2);
		
		Logger.logDebug(TAG, "updatePage");
		
		int imageSize = 0;
		ContentMedia2 fileInfo= media.getFileInfo();
		if(fileInfo != null) {
			String bitmapSize = fileInfo.getPreviewUrl();
			// Expects a "WIDTHxHEIGHT" string, e.g. "800x600" gives imageSize 800. A part that is
			// not a number leaves imageSize at 0.
			if(bitmapSize != null && bitmapSize.contains("x")) {
				String[] sizes = bitmapSize.split("x");
				try {
					int width = Integer.valueOf(sizes[0]);
					int height = Integer.valueOf(sizes[1]);
					imageSize = Math.max(width, height);
				} catch (NumberFormatException e) {
					Logger.logDebug(TAG, "Preview size not parsable: " + e.getMessage());
				}
			}
		}
         
		CoverArtCallback coverArtCallback = new CoverArtCallback(this);
		ThumbnailCache mCache = ((SyncApplication)SyncApplication.getAppContext()).getCacheManager();
        // load the original only when it is known to be smaller than the large thumbnail
		if(imageSize > 0 && imageSize < 2048) {
			mCache.load(media, Integer.MAX_VALUE, coverArtCallback);
			Logger.logDebug(TAG, "Get fullsize cover art."); 
		} else {
			mCache.load(media, 2048,coverArtCallback);
			Logger.logDebug(TAG, "Get large thumbnail cover art."); 
		}
		
		// When the service is already bound, any earlier source is stopped and reset, and the
		// saved position is dropped.
		if (playerService != null) {
			try {
				playerService.stop();				
			} catch (MediaException e) {
				Logger.logDebug(TAG, e.getMessage());
			}
			try {
				playerService.reset(false);				
			} catch (MediaException e) {
				Logger.logDebug(TAG, e.getMessage());
			}
			this.currentPosition = 0;
		}
						
		ContentMedia2 fileInfo2 = media.getFileInfo();
		
		if (null != fileInfo2) {
			// The title falls back to media.title only when name, path and extension are all
			// empty; otherwise the title shows the extension, row 1 the path and row 2 the name.
			if (FileUtils.isEmpty(fileInfo2.getName()) && FileUtils.isEmpty(fileInfo2.getPath()) && FileUtils.isEmpty(fileInfo2.getExtension())) {
				titleView.setText(FileUtils.nullToEmpty(media.title));	
			} else {
				titleView.setText(FileUtils.nullToEmpty(fileInfo2.getExtension()));
			}
			infoRow1View.setText(FileUtils.nullToEmpty(fileInfo2.getPath()));
			infoRow2View.setText(FileUtils.nullToEmpty(fileInfo2.getName()));
		}
		
		resetRetriever();
		getActivity().findViewById(R.id.fullscreenAudioContainer).setOnClickListener(clickListener);
	}

	/**
	 * Clears playerService first, so every method here checks it for null before use until a
	 * service reference is set.
	 */
	private void bindPlaybackService() {
		this.playerService = null;
		serviceBound = false;
		serviceConnection = new AudioConnection(this);
    	Intent serviceIntent = new Intent(getActivity(), MediaPlayerService.class);    	
    	getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Recorded right after the bind call, whatever it returns, so that onDestroy unbinds it.
		serviceBound = true;
	}

	/**
	 * Recycles the bitmap behind the cover image; after this the ImageView must not draw it again.
	 */
	final void recycleCoverArt() {
		if (coverImage == null) {
			return;
		}
		Drawable previousDrawable = coverImage.getDrawable();
        if (previousDrawable != null) {
            if (previousDrawable instanceof BitmapDrawable) {
            	final BitmapDrawable bitmapDrawable = (BitmapDrawable)previousDrawable;
                bitmapDrawable.getBitmap().recycle();
            }
        }
	}

	@Override
	public final void onProgress(long bytesCopied, long totalBytes) {
		// Multiplies before dividing so small fractions keep precision: 512 of 2048 bytes gives
		// 100*512/2048 = 25. totalBytes must not be 0, or the division throws ArithmeticException.
		this.bufferPercentage = (int)(100 * bytesCopied / totalBytes);
	}

	@Override
	public final void onComplete() {				
		setBufferingVisible(false);
		// Marks the buffer as full before handing the cached file to the player.
		this.onProgress(100, 100);
		startPlaybackSource();
	}

	final void startPlaybackSource() {
		String path;
		FileInputStream fis = null;
		Logger.logDebug(TAG, "Source ready.");
		if (null == this.playerService) {
			// Fails with a JUnit assertion error when the service is not yet bound, so callers
			// must wait for the service connection.
			Assert.fail("No bound service.");
		} else {	
			// Registers this fragment as the service's UI listener and resets the player before a
			// new source is set.
			this.resetPlaybackSequence();
			try {
				path = this.cacheFile.getAbsolutePath();
				fis = new FileInputStream(path);
				FileDescriptor fd = fis.getFD();
				// The file descriptor is passed with the file length; the stream is closed in the
				// finally block once setDataSource has returned.
				this.playerService.setDataSource(fd, this.cacheFile.length());				
			} catch (Exception e) {
				Logger.logDebug(TAG, "Most probably unsupported file.");
				if (null != playerService) {
					try {
						playerService.stop();
					} catch (MediaException e1) {
						Logger.logDebug(TAG, "Could not stop playback.\n" + e1.getMessage());
					}
					try {
						playerService.reset(false);
					} catch (MediaException e1) {
						Logger.logDebug(TAG, "Could not reset player.\n" + e1.getMessage());
					}
				}
				this.showPlaybackError(showErrorOnFailure);
				Logger.logError(TAG, "Could not set audio source:\n " + e.getMessage());
			} finally {
				IoUtils.closeQuietly(fis);
			}
			try {
				this.playerService.prepare();
				this.bufferingState = 0;
			} catch (MediaException e) {
				try {
					playerService.stop();
				} catch (MediaException e1) {
					Logger.logDebug(TAG, "Player stop rejected.\n" + e1.getMessage());
				}
				try {
					playerService.reset(false);
				} catch (MediaException e1) {
					Logger.logDebug(TAG, "Player reset rejected.\n" + e1.getMessage());
				}
				// A negative bufferingState counts retries: each failed prepare adds one and runs
				// onComplete, which calls this method again. Starting at -2 gives two retries, and
				// the failure at 0 shows the error and leaves the state at 0.
				if (this.bufferingState >= 0) {
					this.showPlaybackError(showErrorOnFailure);
					Logger.logError(TAG, "onBufferingComplete failed " + e.getMessage());
					this.bufferingState = 0;
				} else {
					this.bufferingState++;
					this.onComplete();
				}
			}
		}
	}

	@Override
	public void onResume() {
		Logger.logDebug(TAG, "onResume");
		
		// Binds again only when no binding is recorded, because onDestroy clears the flag.
		if (!serviceBound) {
			bindPlaybackService();
		}
		if (null != playerService) {
			// Playback is back on screen, so the service notification is hidden and this fragment
			// is registered as the foreground UI.
			playerService.hideNotification();
		}
		
		if (null != playerService) {
			playerService.setForegroundActivity(this);
		}
		
		if (audioInfoLayout != null && audioInfoLayout.getVisibility() != View.VISIBLE) {
			updateControlsVisibility();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.logDebug(TAG, "onPause");		
		// Drops a queued StartRunnable so that a seek finishing while the fragment is hidden does
		// not run it.
		if (null != this.seekRunnable) {
			this.handler.removeCallbacks(seekRunnable);
			seekRunnable = null;
		}
		if (null != playerService) {			
			playerService.setMediaNameAndType(ContentMedia.getDisplayTitle(getActivity(), media), media.type);
			// The notification with the media title and type is shown only when the activity stays
			// alive, so that playback can be seen outside the screen.
			if (!getActivity().isFinishing()) {
				playerService.showNotification(this.media);
			}			
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {		
		Logger.logDebug(TAG, "onDestroy");
		// Runs before the player is stopped; the cover bitmap is recycled whether or not a service
		// is bound.
		recycleCoverArt();
		if (null != playerService) {
			try {
				playerService.stop();
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Not stopping playback. \n" + e.getMessage());
			}
			// Clears the service's reference to this fragment before the local reference is
			// dropped.
			playerService.setForegroundActivity((Fragment)null);
			playerService = null;
		}
		if (this.serviceBound) {
			getActivity().unbindService(serviceConnection);		
			serviceBound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logDebug(TAG, "MediaPlayer#onCompletion");
		this.currentPosition = 0;
		// Streaming playback also cancels the stream request and resets the retriever before the
		// screen closes.
		if (streamingEnabled) {
			cancelStreamRequest();
			resetRetriever();
			if (null != playerService) {
				playerService.hideNotification();
			}
		}
		if (wifiLock.isHeld()) {
			Logger.logDebug(TAG, "Release wifi lock.");
			wifiLock.release();
		}
		if (null != playerService) {
			playerService.hideNotification();
		}
		stopOfflineSession();
		// Finishing the whole activity leaves full-screen mode once the track ends.
		getActivity().finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logDebug(TAG,  "MediaPlayer#onError - what:" + what + " extra:" + extra + " (hex:" + Integer.toHexString(extra) + ")");
		if (null != playerService) {
			try {
				playerService.stop();				
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not stop playback on error case.\n" + e.getMessage());
			}
			try {
				playerService.reset(false);				
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not reset player on error case.\n" + e.getMessage());
			}
		}
		// Returning true tells MediaPlayer that the error was handled, so its completion callback
		// is not called for this error.
		super.onError(mp, what, extra);
		return true;
	}

	private void resetPlaybackSequence() {
		if (null == playerService) {
			Logger.logDebug(TAG, "Trying to reset playback sequence, but we have no reference to service.");
		} else {
			try {
				playerService.setUiContextListener(this);
				playerService.reset(true);
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not reset playback sequence at this time.\n" + e.getMessage());
			}
		}
	}

	@Override
	public final void onRequestDone(BackendRequest request) {
		BatchOperationResponse response = null;
		String url = null;
		// Media with no pending operations is reported as still being transcoded, and no stream is
		// set up.
		if (null != media && 0 == media.pendingOps) {			
			Logger.logError(TAG, "Metadata out of date.");
			setBufferingVisible(false);
			((FullScreenMediaActivity)getActivity()).showErrorDialogFromResource(R.string.ERROR_MEDIA_TRANSCODING_IN_PROGRESS);
		} else {						
			if (streamRequest == null) {
				Logger.logError(TAG, "Stream url request is null.");
			} else {								
				if (!request.isSuccessful()) {
					Logger.logError(TAG, "Request failed.");
				} else {
					response = streamRequest.getOperation(0).getResponse();
					if (null != response) {
						url = getStreamUrl(response);
						// The fetch is retried only once at a time: with no URL and response code
						// 169, a RetryRunnable is queued for 5000 ms. The early return keeps
						// streamRequest set and skips the error dialog.
						if (null == url && retryRunnable == null && 169 == response.getCode()) {
							Logger.logDebug(TAG, "Retrying stream url fetch after a delay.");
							retryRunnable = new RetryRunnable(this);
							handler.postDelayed(retryRunnable, 5000);
							return;
						}			
					} else {
						Logger.logError(TAG, "Batch operation response was null.");
						url = null;
					}
				}
				// Every other outcome clears the request, and a null URL then shows the streaming
				// error.
				streamRequest = null;
			}
			if (null == url) {
				setBufferingVisible(false);
				((FullScreenMediaActivity)getActivity()).showErrorDialogFromResource(R.string.ERROR_MEDIA_STREAMING_FAILED);
			} else {
				resetPlaybackSequence();
				try {
					// The assertion throws an Error rather than an Exception, so the catch below
					// does not handle a missing service.
					Assert.assertNotNull("No service reference when source request finished.", playerService);
					playerService.setDataSourceUrl(url);
					if (wifiLock.isHeld()) {
						Logger.logDebug(TAG, "Wifi lock already held.");
					} else {
						Logger.logDebug(TAG, "Acquire wifi lock.");
						// The wifi lock is held while the stream is prepared and played; the catch
						// block and onCompletion release it.
						wifiLock.acquire();
					}
					playerService.prepare();
					startOfflineSession();
				} catch (Exception e) {
					// Any failure in setup undoes it in reverse: offline session, player state,
					// then wifi lock.
					Logger.logDebug(TAG, "requestDone exception: "+e.toString());
					stopOfflineSession();
					try {
						playerService.stop();
					} catch (MediaException q) {
						Logger.logDebug(TAG, "Could not stop play back at exception handling.\n" + q.getMessage());
					}
					try {
						playerService.reset(false);
					} catch (MediaException q) {
						Logger.logDebug(TAG, "Could not reset player at exception handling.\n" + q.getMessage());
					}
					if (wifiLock.isHeld()) {
						Logger.logDebug(TAG, "Release wifi lock.");
						wifiLock.release();
					}
				}
			}
		}		
	}
	
	

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.logDebug(TAG, "buffering "+percent);
		// Overwrites the same field onProgress sets, so the controller shows the player's own
		// buffering once streaming runs.
		this.bufferPercentage = percent;		
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		MediaException ex = null;
		try {
			switch (focusChange) {
		    // A permanent loss stops and resets the player, a transient loss pauses it, and a duck
		    // request adjusts its volume; other focus values are ignored. If stop throws, the
		    // reset after it is skipped.
		    case AudioManager.AUDIOFOCUS_LOSS:
		        if (null != playerService) {
			        playerService.stop();
		            playerService.reset(false);
		        }
		        break;
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		        if (null != playerService) {
		            playerService.pause();
		        }
		        break;
		    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		        if (null != playerService) {
		            playerService.adjustVolume();	            
		        }
		        break;
			}
		} catch (MediaException e) {			
			ex = e;			
		}
		if (null != ex) {
			Logger.logError(TAG, "Audio focus change handling failed.\n" + ex.getMessage());
		}		
	}
	

	@Override
	protected final void startPlayback() {
		Logger.logDebug(TAG, "startMediaPlayer");
		if (null == playerService) {
			Logger.logDebug(TAG, "No service reference.");
			return;
		}
        
		// Tracked before the activity check, so a play is counted even when the activity is
		// finishing.
		AnalyticsWrapper.trackMediaPlayed(media.type);
		
		FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mediaController.setMediaPlayer(FullScreenAudioFragment.this);
            View anchor = activity.findViewById(R.id.fullscreenAudioContainer);
            mediaController.setAnchorView(anchor);
            if (!mediaController.isShowing()) {
            	updateControlsVisibility();
            }
            if (null == playerService) {
            	Logger.logError(TAG, "No service reference, can not start playback.");
            } else {
	            // Restores the position last read by getCurrentPosition before resuming.
	            if (this.currentPosition != 0) {
	            	try {
	                	playerService.seekTo(this.currentPosition);
					} catch (MediaException e) {
						Logger.logDebug(TAG, "Could not seek to pos:" + currentPosition + "\n" + e.getMessage());						
					}
	            }
	            try {
					playerService.resume();
				} catch (MediaException e) {
					Logger.logDebug(TAG, "Could not resume/start playback.\n" + e.getMessage());
				}
            }
        }
	}

	@Override
	public void start() {
		// Ignored while a seek is pending, so the controller cannot restart playback before
		// onSeekComplete does.
		if (!this.seekPending) {
			if (null != playerService) {
				try {
					playerService.resume();
				} catch (MediaException e) {
					Logger.logDebug(TAG, "Start playback failed.\n" + e.getMessage());
				}
			}
		}
	}

	@Override
	public void pause() {
		if (!this.seekPending) {
			if (playerService != null) {
				try {
					playerService.pause();
				} catch (MediaException e) {
					Logger.logDebug(TAG, "Pause failed.\n" + e.getMessage());
				}
			}
		}
	}

	@Override
	public int getDuration() {
		int duration = 0;
		if (null != playerService) {
			try {
				duration = playerService.getDuration();
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not get duration.\n" + e.getMessage());
			}
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		int pos = 0;
		if (null != playerService) {
			try {
				pos = playerService.getCurrentPosition();
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Could not get position.\n" + e.getMessage());
			}
		}
		// Stores the position so startPlayback can seek back to it; when the read fails the stored
		// position becomes 0.
		this.currentPosition = pos;
		return pos;
	}

	@Override
	public void seekTo(int pos) {
		if (playerService != null) {
			boolean pausedAsReq = false;			
			try {
				// Only playback that was running is paused and marked pending; a seek while paused
				// leaves playback paused.
				if (playerService.isPlaying()) {
					playerService.pause();
					pausedAsReq = true;		
				}
			} catch (MediaException e1) {
				Logger.logDebug(TAG, "Pausing media failed.\n" + e1.getMessage());					
			}
			if (pausedAsReq) {
				this.seekPending = true;
			}
			try {
				playerService.seekTo(pos);
			} catch (MediaException e) {
				Logger.logDebug(TAG, "Seek failed.\n" + e.getMessage());				
			}			
		}
	}

	@Override
	public boolean isPlaying() {
		if (playerService != null) {
			try {
				return this.playerService.isPlaying();
			} catch (MediaException e) {
				Logger.logDebug(TAG, e.getMessage());
			}
		}
		return false;
	}

	@Override
	public final void onStreamingChanged(boolean streaming) {		
		// The controls' window can go after the fragment has left its activity.
		if (this.audioInfoLayout != null && getActivity() != null) {
			if (streaming) {
				this.audioInfoLayout.setVisibility(View.VISIBLE);	
				// Show the system bars again
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}				
			} else {
				this.audioInfoLayout.setVisibility(View.GONE);
				
				// Dim the system bars
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}				
			}
		}		
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (this.seekPending) {
			// Replaces any StartRunnable still queued, so only one runs per finished seek.
			if (null != this.seekRunnable) {
				this.handler.removeCallbacks(seekRunnable);
				this.seekRunnable = null;
			}
			this.seekRunnable = new StartRunnable(this);
			this.handler.post(seekRunnable);			
		}
	}
	
}
