package com.telteno.mobile.sync.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.telteno.mobile.sync.SyncApplication;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps a MediaPlayer and tracks its state, so that each call is only passed on in a state the
 * MediaPlayer accepts it in. A call in any other state, and every failure, is reported to the
 * PlayerListener's onError3 instead of throwing; state changes go to onStateChanged.
 */
public final class MediaPlayerHandler {

	private static final String TAG = "MediaPlayerHandler";

	/** Volume while ducked for another app's short sound. */
	private static final float DUCK_VOLUME = 0.1f;

	private final SurfaceHolder surfaceHolder;
	private final AudioManager.OnAudioFocusChangeListener focusListener;
	private PlayerListener listener;
	private MediaPlayer player;
	private PlayerState state = PlayerState.STATE_DORMANT;

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

	public MediaPlayerHandler(PlayerListener listener) {
		this(null, null, listener);
	}

	/**
	 * @param surfaceHolder surface the video is shown on, or null
	 * @param focusListener receives the audio focus changes after requestAudioFocus
	 * @param listener receives state changes and errors
	 */
	public MediaPlayerHandler(SurfaceHolder surfaceHolder,
			AudioManager.OnAudioFocusChangeListener focusListener, PlayerListener listener) {
		this.surfaceHolder = surfaceHolder;
		this.focusListener = focusListener;
		this.listener = listener;
		initialize();
	}

	/**
	 * Brings the player to the idle state, creating a new MediaPlayer after a release.
	 */
	public void initialize() {
		if (player == null) {
			player = new MediaPlayer();
			// Each MediaPlayer gets fixed wrappers that call the current field, so setListener
			// works at any time, even across release and re-creation.
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (bufferingUpdateListener != null) {
						bufferingUpdateListener.onBufferingUpdate(mp, percent);
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// An unhandled error also leads MediaPlayer to call onCompletion; the error
					// state is kept then.
					if (state != PlayerState.STATE_ERROR) {
						setState(PlayerState.STATE_COMPLETED);
					}
					if (completionListener != null) {
						completionListener.onCompletion(mp);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					setState(PlayerState.STATE_ERROR);
					// With no error listener this returns false, which makes MediaPlayer call
					// onCompletion next.
					return errorListener != null && errorListener.onError(mp, what, extra);
				}
			});
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					return infoListener != null && infoListener.onInfo(mp, what, extra);
				}
			});
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					setState(PlayerState.STATE_PREPARED);
					if (preparedListener != null) {
						preparedListener.onPrepared(mp);
					}
				}
			});
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					if (seekCompleteListener != null) {
						seekCompleteListener.onSeekComplete(mp);
					}
				}
			});
			player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					if (videoSizeChangedListener != null) {
						videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
					}
				}
			});
			if (surfaceHolder != null) {
				// A player created after release gets the display again here.
				player.setDisplay(surfaceHolder);
			}
		} else if (state != PlayerState.STATE_IDLE) {
			// Any state but idle, including error, is left by reset.
			player.reset();
		}
		setState(PlayerState.STATE_IDLE);
	}

	public void setListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingUpdateListener = listener;
	}

	public void setListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	public void setListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		videoSizeChangedListener = listener;
	}

	public void setDisplay(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void setDataSource(String path) {
		if (checkState(PlayerMethod.METHOD_SET_DATA_SOURCE, PlayerState.STATE_IDLE)) {
			try {
				player.setDataSource(path);
				setState(PlayerState.STATE_INITIALIZED);
			} catch (IOException e) {
				fail(PlayerError.ERROR_UNKNOWN, e);
			} catch (RuntimeException e) {
				fail(PlayerError.ERROR_UNKNOWN, e);
			}
		}
	}

	public void setDataSource(FileDescriptor fd, long length) {
		if (checkState(PlayerMethod.METHOD_SET_DATA_SOURCE, PlayerState.STATE_IDLE)) {
			try {
				// Plays length bytes starting at offset 0 of the descriptor.
				player.setDataSource(fd, 0, length);
				setState(PlayerState.STATE_INITIALIZED);
			} catch (IOException e) {
				fail(PlayerError.ERROR_UNKNOWN, e);
			} catch (RuntimeException e) {
				fail(PlayerError.ERROR_UNKNOWN, e);
			}
		}
	}

	/**
	 * Prepares synchronously; on return the player is prepared, or the failure has been reported.
	 */
	public void prepare() {
		if (checkState(PlayerMethod.METHOD_PREPARE, PlayerState.STATE_INITIALIZED, PlayerState.STATE_STOPPED)) {
			// PREPARING is reported before the blocking call, so listeners see it even when
			// preparing fails.
			setState(PlayerState.STATE_PREPARING);
			try {
				player.prepare();
				setState(PlayerState.STATE_PREPARED);
			} catch (IOException e) {
				fail(PlayerError.ERROR_PREPARE_FAILED, e);
			} catch (RuntimeException e) {
				fail(PlayerError.ERROR_PREPARE_FAILED, e);
			}
		}
	}

	/**
	 * Prepares in the background; the prepared listener is called when done.
	 */
	public void prepareAsync() {
		if (checkState(PlayerMethod.METHOD_PREPARE_ASYNC, PlayerState.STATE_INITIALIZED, PlayerState.STATE_STOPPED)) {
			// The state stays PREPARING until onPrepared sets PREPARED.
			setState(PlayerState.STATE_PREPARING);
			try {
				player.prepareAsync();
			} catch (RuntimeException e) {
				fail(PlayerError.ERROR_PREPARE_FAILED, e);
			}
		}
	}

	/**
	 * Starts playback; a player that has a data source but is not prepared yet is prepared in the
	 * background first, and its prepared listener decides when to resume.
	 */
	public void start() {
		if (isPlayable()) {
			// While still PREPARING this falls to resume, which reports an invalid state.
			prepareAsync();
		} else {
			resume();
		}
	}

	public void resume() {
		if (checkState(PlayerMethod.METHOD_START, PlayerState.STATE_PREPARED, PlayerState.STATE_STARTED,
				PlayerState.STATE_PAUSED, PlayerState.STATE_COMPLETED)) {
			// Undoes a lowered volume from adjustVolume.
			player.setVolume(1f, 1f);
			// Starting from COMPLETED plays again from the beginning.
			player.start();
			setState(PlayerState.STATE_STARTED);
		}
	}

	/** @return true when the player is paused afterwards */
	public boolean pause() {
		// Pausing a paused player is allowed and still returns true; stop likewise accepts
		// STOPPED.
		if (checkState(PlayerMethod.METHOD_PAUSE, PlayerState.STATE_STARTED, PlayerState.STATE_PAUSED)) {
			player.pause();
			setState(PlayerState.STATE_PAUSED);
			return true;
		}
		return false;
	}

	/** @return true when the player is stopped afterwards */
	public boolean stop() {
		if (checkState(PlayerMethod.METHOD_STOP, PlayerState.STATE_PREPARED, PlayerState.STATE_STARTED,
				PlayerState.STATE_PAUSED, PlayerState.STATE_COMPLETED, PlayerState.STATE_STOPPED)) {
			player.stop();
			setState(PlayerState.STATE_STOPPED);
			return true;
		}
		return false;
	}

	public void seekTo(int msec) {
		if (checkState(PlayerMethod.METHOD_SEEK_TO, PlayerState.STATE_PREPARED, PlayerState.STATE_STARTED,
				PlayerState.STATE_PAUSED, PlayerState.STATE_COMPLETED)) {
			// The state does not change; the end of the seek reaches only the seek-complete
			// listener.
			player.seekTo(msec);
		}
	}

	/**
	 * Drops the data source; the player is idle afterwards.
	 */
	public void reset() {
		if (player != null) {
			// Runs in any state, including error, without checkState; it is the way out of
			// STATE_ERROR.
			player.reset();
			setState(PlayerState.STATE_IDLE);
		}
	}

	/**
	 * Stops playback but keeps the data source, so the player can be prepared again.
	 */
	public void softReset() {
		stop();
	}

	/**
	 * Releases the MediaPlayer; initialize creates a new one.
	 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
			// Every call that uses checkState fails from now until initialize creates a new
			// player.
			setState(PlayerState.STATE_END);
		}
	}

	/**
	 * Releases everything and stops reporting to the listener.
	 */
	public void destroy() {
		// Cleared first, so the change to STATE_END is not reported.
		listener = null;
		release();
		if (focusListener != null) {
			getAudioManager().abandonAudioFocus(focusListener);
		}
	}

	public boolean requestAudioFocus() {
		return getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Lowers the volume for as long as another app plays a short sound; resume restores it.
	 */
	public void adjustVolume() {
		if (isPlaying()) {
			// Sets both channels to 10% of full volume.
			player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		}
	}

	public int getCurrentPosition() {
		// Returns 0 outside the prepared states, where MediaPlayer would throw.
		return isPrepared() ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isPrepared() ? player.getDuration() : 0;
	}

	public boolean isPlaying() {
		// The state is checked first; after release it is END, so the null player is never
		// touched.
		return state == PlayerState.STATE_STARTED && player.isPlaying();
	}

	public boolean isInitialized() {
		return state == PlayerState.STATE_INITIALIZED;
	}

	/** True when the player has a data source and can be prepared. */
	public boolean isPlayable() {
		return state == PlayerState.STATE_INITIALIZED || state == PlayerState.STATE_STOPPED;
	}

	public boolean isPrepared() {
		return state == PlayerState.STATE_PREPARED || state == PlayerState.STATE_STARTED
				|| state == PlayerState.STATE_PAUSED || state == PlayerState.STATE_COMPLETED;
	}

	/** True while playing or paused. */
	public boolean isInPlaybackState() {
		return state == PlayerState.STATE_STARTED || state == PlayerState.STATE_PAUSED;
	}

	public boolean isStoppable() {
		return isPrepared() || state == PlayerState.STATE_STOPPED;
	}

	private AudioManager getAudioManager() {
		return (AudioManager) SyncApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private boolean checkState(PlayerMethod method, PlayerState... allowed) {
		for (PlayerState s : allowed) {
			// A null player fails every check, and so does an empty list of allowed states.
			if (player != null && state == s) {
				return true;
			}
		}
		Logger.logWarn(TAG, method.name() + " not allowed in " + state.name());
		if (listener != null) {
			// Reported with a null exception; the player is null after release.
			listener.onError3(player, PlayerError.ERROR_INVALID_PLAYER_STATE, null);
		}
		return false;
	}

	private void fail(PlayerError error, Exception e) {
		setState(PlayerState.STATE_ERROR);
		if (listener != null) {
			listener.onError3(player, error, e);
		}
	}

	private void setState(PlayerState newState) {
		PlayerState oldState = state;
		state = newState;
		// Only real changes are reported, so initialize on an idle player reports nothing.
		if (oldState != newState && listener != null) {
			listener.onStateChanged(oldState, newState);
		}
	}
}
