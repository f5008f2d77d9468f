/*
 * Plays media from an Android service that bound UI screens control. A MediaPlayerHandler created
 * in attachListeners reports MediaPlayer events to this service, which forwards each one to
 * whichever listener interfaces the current foreground fragment implements, as set through
 * setForegroundActivity. Playback is driven either by intents to onStartCommand (play, pause,
 * rewind, stop, toggle) or by bound clients calling the public wrapper methods, each of which
 * throws MediaException while no handler exists. When the handler reaches STATE_END a fresh one is
 * created, and showNotification and hideNotification move the service in and out of the
 * foreground.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.MediaPlayerHandler;
import com.telteno.mobile.sync.util.PlayerError;
import com.telteno.mobile.sync.util.PlayerListener;
import com.telteno.mobile.sync.util.PlayerState;

import java.io.FileDescriptor;

/**
 * Service for background media play. Owns a MediaPlayerHandler and relays
 * its MediaPlayer callbacks to the listeners of the current foreground UI.
 */
public class MediaPlayerService extends Service implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
		OnVideoSizeChangedListener, PlayerListener {
	/**
	 * TAG is both the log tag and, through its hash code, the notification id; String.hashCode is
	 * fixed for a given string, so the id stays the same across runs but changes if the class is
	 * renamed.
	 */
	static final String TAG = MediaPlayerService.class.getSimpleName();
	/** Unique ID for a notification in Android's notification manager. */
	public static final int NOTIFICATION_ID = TAG.hashCode();
	/** The service's interface for clients. */
	private final IBinder binder = new MediaPlayerServiceBinder(this);
	/**
	 * Created by attachListeners on creation and again on STATE_END, and set to null in onDestroy,
	 * after which every public wrapper throws MediaException.
	 */
	private MediaPlayerHandler playerHandler;
	private String mediaName;
	/**
	 * Taken from the Play intent's URI extra and handed to the handler by doPlay when the player
	 * is not yet prepared.
	 */
	private String mediaUri;
	/**
	 * Only read by onError3, to report failed plays to analytics; set through setMediaNameAndType.
	 */
	private ContentType mediaType;
	/** Our shared manager for notifications clearing and creation. */
	private NotificationManager mNM;
	/**
	 * Activity of the last foreground fragment; showNotification needs it as the builder's
	 * context, and onPlayingChanged checks it for a full screen player it can ask to pause.
	 */
	private Activity foregroundActivity;
	/**
	 * Listeners of the foreground UI fragment that the MediaPlayer callbacks
	 * are relayed to.
	 */
	private OnBufferingUpdateListener bufferingUpdateListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnInfoListener infoListener;
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnVideoSizeChangedListener videoSizeChangedListener;

	/**
	 * Sets the media attributes manually.
	 * 
	 * @param mediaName
	 *            Name of the media.
	 * @param mediaType
	 *            The type of the media.
	 */
	protected final void setMediaNameAndType(final String mediaName,
			ContentType mediaType) {
		// mediaType must be non-null, since its name is read for the log line before either field
		// is stored.
		Logger.logDebug(TAG, "setMediaNameAndType, name: " + mediaName
				+ ", type: " + mediaType.name());
		this.mediaName = mediaName;
		this.mediaType = mediaType;
	}

	/**
	 * Keeps references to the listener interfaces the given fragment
	 * implements and to its activity. A null fragment clears them all.
	 * 
	 * @param activity
	 *            The foreground UI fragment.
	 */
	public final void setForegroundActivity(Fragment activity) {
		Logger.logDebug(TAG, "setForegroundActivity: " + activity);
		// Clearing on null stops callbacks from reaching a fragment that has left the screen; each
		// relay method then only logs that no listener is set.
		if (activity == null) {
			this.bufferingUpdateListener = null;
			this.completionListener = null;
			this.errorListener = null;
			this.infoListener = null;
			this.preparedListener = null;
			this.seekCompleteListener = null;
			this.videoSizeChangedListener = null;
			this.foregroundActivity = null;
		} else {
			// With a non-null fragment only the interfaces it implements are replaced; a listener
			// it lacks keeps whatever an earlier fragment set.
			this.foregroundActivity = activity.getActivity();
			if (activity instanceof OnBufferingUpdateListener) {
				bufferingUpdateListener = (OnBufferingUpdateListener) activity;
			}
			if (activity instanceof OnCompletionListener) {
				this.completionListener = (OnCompletionListener) activity;
			}
			if (activity instanceof OnErrorListener) {
				this.errorListener = (OnErrorListener) activity;
			}
			if (activity instanceof OnInfoListener) {
				this.infoListener = (OnInfoListener) activity;
			}
			if (activity instanceof OnPreparedListener) {
				this.preparedListener = (OnPreparedListener) activity;
			}
			if (activity instanceof OnSeekCompleteListener) {
				this.seekCompleteListener = (OnSeekCompleteListener) activity;
			}
			if (activity instanceof OnVideoSizeChangedListener) {
				this.videoSizeChangedListener = (OnVideoSizeChangedListener) activity;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebug(TAG, "onBind");
		// The same binder instance is returned to every client.
		return binder;
	}

	/**
	 * Handles the playback command given as the intent's action.
	 * 
	 * @param intent
	 *            The intent that starts the service; for playing it carries
	 *            the media name and URI as extras.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		String action = intent.getAction();
		Logger.logDebug(TAG, "onStartCommand: " + action);
		if (action.equals("com.telteno.mobile.sync.action.Play")) {
			mediaName = intent
					.getStringExtra("com.telteno.mobile.sync.extra.Media.Name");
			mediaUri = intent
					.getStringExtra("com.telteno.mobile.sync.extra.Media.URI");
			try {
				// If starting fails, the player is stopped and the failure is reported through
				// onError3 with no MediaPlayer, which reaches the fragment as onError(null, 0, 0).
				doPlay();
			} catch (MediaException meex) {
				Logger.logDebug(TAG, "Could not start play back.\n"
						+ meex.getMessage() + "\nSo stopping instead.");
				doStop();
				this.onError3(null, PlayerError.ERROR_UNKNOWN, meex);
			}
		} else if (action.equals("com.telteno.mobile.sync.action.Pause")) {
			doPause();
		} else if (action.equals("com.telteno.mobile.sync.action.Rewind")) {
			playerHandler.seekTo(0);
		} else if (action.equals("com.telteno.mobile.sync.action.Skip")) {
			Logger.logDebug(TAG, "doSkip");
		} else if (action.equals("com.telteno.mobile.sync.action.Stop")) {
			doStop();
		} else if (action.equals("com.telteno.mobile.sync.action.TogglePlayback")) {
			Logger.logDebug(TAG, "doTogglePlayback");
			// Toggle pauses when playing; otherwise it goes through doPlay, so an unprepared
			// player loads the mediaUri stored by an earlier Play intent.
			if (playerHandler.isPlaying()) {
				doPause();
			} else {
				try {
					doPlay();
				} catch (MediaException meex) {
					doStop();
					this.onError3(null, PlayerError.ERROR_UNKNOWN, meex);
				}
			}
		} else {
			Logger.logDebug(TAG, "onStartCommand: unknown action!");
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it unless a
		// new start command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logDebug(TAG, "onCreate");
		// onCreate runs before any onStartCommand or onBind, so the handler exists before the
		// first command or client uses it.
		attachListeners();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void attachListeners() {
		/*
		 * New player handler with this service as its listener.
		 */
		playerHandler = new MediaPlayerHandler(this);
		// Each registration passes this service cast to one interface, so the handler's callbacks
		// land in the relay methods below.
		playerHandler.setListener((OnBufferingUpdateListener) this);
		playerHandler.setListener((OnCompletionListener) this);
		playerHandler.setListener((OnErrorListener) this);
		playerHandler.setListener((OnInfoListener) this);
		playerHandler.setListener((OnPreparedListener) this);
		playerHandler.setListener((OnSeekCompleteListener) this);
	}

	@Override
	public void onDestroy() {
		Logger.logDebug(TAG, "onDestroy");
		// The notification is cancelled and the foreground dropped before the handler is released,
		// so no notification outlives the service.
		mNM.cancel(NOTIFICATION_ID);
		stopForeground(true);
		if (playerHandler != null) {
			// The handler is released, then destroyed; nulling the field makes later wrapper calls
			// throw MediaException instead of reaching a released player.
			playerHandler.release();
			playerHandler.destroy();
			playerHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts playing the media URI if the player is not prepared, otherwise
	 * resumes it.
	 * 
	 * @throws MediaException
	 *             If playback cannot be resumed.
	 */
	private void doPlay() throws MediaException {
		Logger.logDebug(TAG, "doPlay");
		// An unprepared player gets mediaUri and is started; onPrepared later calls resume as
		// well.
		if (!playerHandler.isPrepared()) {
			playerHandler.setDataSource(mediaUri);
			playerHandler.start();
		} else {
			resume();
		}
	}

	private void doPause() {
		Logger.logDebug(TAG, "doPause");
		playerHandler.pause();
	}

	private void doStop() {
		Logger.logDebug(TAG, "doStop");
		// stopForeground(true) also removes the notification, so a stop ends the foreground state.
		playerHandler.stop();
		stopForeground(true);
	}

	@Override
	public final void onError3(MediaPlayer mp, PlayerError error,
			Exception exception) {
		Logger.logDebug(TAG, "onError, exception: " + exception);
		AnalyticsWrapper.trackMediaPlayFailed(mediaType);
		String exString;
		if (exception != null) {
			exString = exception.toString();
		} else
			exString = "null";
		Logger.logDebug(TAG, "MediaPlayer error: " + error.name()
				+ " exception: " + exString);
		if (errorListener != null) {
			// The error enum and exception are not passed on: the fragment sees onError with what
			// and extra both 0, and its return value is dropped.
			errorListener.onError(mp, 0, 0);
		} else {
			Logger.logDebug(TAG, "No onError w exception listener.");
		}

	}

	@Override
	public final void onStateChanged(PlayerState oldState, PlayerState newState) {
		Logger.logDebug(TAG, "onStateChanged, old state: " + oldState.name()
				+ ", new state: " + newState.name());
		/*
		 * The player handler has ended, so a new one with listeners attached
		 * is created.
		 */
		if (newState == PlayerState.STATE_END) {
			// A fresh handler replaces the ended one, so a data source or UI listener set on the
			// old handler must be set again.
			attachListeners();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int error) {
		Logger.logDebug(TAG, "onError, what: " + what + ", error: " + error);
		// With no listener false is returned, reporting the error as not handled.
		boolean result = false;
		if (errorListener != null) {
			result = errorListener.onError(mp, what, error);
		} else {
			Logger.logDebug(TAG, "No onError listener.");
		}
		return result;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.logDebug(TAG, "onBufferingUpdate, percent: " + percent);
		if (bufferingUpdateListener != null) {
			bufferingUpdateListener.onBufferingUpdate(mp, percent);
		} else {
			Logger.logDebug(TAG, "No onBufferingUpdate listener.");
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.logDebug(TAG, "onInfo, what: " + what + ", extra: " + extra);
		// As with onError, false is returned when no listener handles the info.
		boolean result = false;
		if (infoListener != null) {
			result = infoListener.onInfo(mp, what, extra);
		} else {
			Logger.logDebug(TAG, "No onInfo listener.");
		}
		return result;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logDebug(TAG, "onCompletion");
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		} else {
			Logger.logDebug(TAG, "No onCompletion listener.");
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Logger.logDebug(TAG, "onSeekcomplete");
		if (seekCompleteListener != null) {
			seekCompleteListener.onSeekComplete(mp);
		} else {
			Logger.logDebug(TAG, "No onSeekcomplete listener.");
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logDebug(TAG, "onPrepared");
		if (preparedListener != null) {
			// The fragment hears about preparation first; the service then resumes playback
			// itself, so a prepared player starts even with no UI attached, and a resume failure
			// is only logged.
			preparedListener.onPrepared(mp);
		} else {
			Logger.logDebug(TAG, "No onPrepared listener.");
		}
		try {
			resume();
		} catch (MediaException meex) {
			Logger.logDebug(TAG,
					"Failed to start playback directly at service once prepared.\n"
							+ meex.getMessage());
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Logger.logDebug(TAG, "onVideoSizeChanged, w: " + width + " h: "
				+ height);
		if (videoSizeChangedListener != null) {
			videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
		} else {
			Logger.logDebug(TAG, "No onVideoSizeChanged listener.");
		}
	}

	@Override
	public final void onCompletion2() {
		Logger.logDebug(TAG, "onAudioFocusGained");
	}

	@Override
	public final void onPlayingChanged(boolean canDuck) {
		Logger.logDebug(TAG, "onAudioFocusLost, canDuck: " + canDuck);
		// When ducking is allowed nothing changes besides a log line.
		if (canDuck) {
			Logger.logDebug(TAG,
					"onAudioFocusLost called with possibility to duck.");
		} else {
			boolean pauseHandledInUi = false;
			// When ducking is not allowed, a FullScreenMediaActivity in the foreground gets the
			// first chance to pause; its return value says whether it did.
			if (foregroundActivity != null && foregroundActivity instanceof FullScreenMediaActivity) {
				Logger.logDebug(TAG,
						"Asking FullscreenMediaActivity to pause play back.");
				pauseHandledInUi = ((FullScreenMediaActivity) foregroundActivity).pausePlayback();
			}
			// Otherwise a playing player is stopped rather than paused, which also drops the
			// notification.
			if (!pauseHandledInUi && playerHandler != null
					&& playerHandler.isPlaying()) {
				Logger.logDebug(TAG,
						"No handle to FullscreenMediaActivity, stopping play back.");
				doStop();
			} else
				Logger.logDebug(TAG, "onAudioFocusLost not handled.");
		}
	}

	/**
	 * Puts the service in the foreground with a playback notification.
	 * 
	 * @param mediaFile
	 *            Media whose details are shown in the notification.
	 */
	public final void showNotification(ContentMedia mediaFile) {
		Logger.logDebug(TAG, "showNotification for: " + mediaFile.title);
		// The builder below uses the foreground activity as its context, so without one no
		// notification is posted and the service does not enter the foreground.
		if (foregroundActivity == null) {
			Logger.logDebug(TAG,
					"No foreground activity so cannot display notification.");
		} else {
			/*
			 * Tapping the notification opens the full screen player again.
			 */
			Intent openAgainIntent = new Intent(getApplicationContext(),
					FullScreenMediaActivity.class);
			openAgainIntent.setPackage(this.getPackageName());
			// ContentMedia is cast to Serializable to travel as the extra that reopens
			// FullScreenMediaActivity on the same media, so the cast fails if the object does not
			// implement it.
			openAgainIntent.putExtra(FullScreenMediaActivity.MEDIA_EXTRA_KEY, (java.io.Serializable) mediaFile);
			PendingIntent openAgainPending = PendingIntent.getActivity(
					getApplicationContext(), 0, openAgainIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK);
			ContentMedia2 fileInfo = mediaFile.getFileInfo();
			String title = "";
			String info = "";
			String ticker = null;
			// With path and extension present, the extension becomes the title and the text is the
			// path plus " - " and the name when one exists, e.g. path "A" and name "B" give "A -
			// B"; the ticker formats path and extension with R.string.ARTIST_TRACK. Otherwise the
			// media title is both title and ticker, with empty text.
			if (fileInfo != null && fileInfo.getPath() != null
					&& fileInfo.getExtension() != null) {
				ticker = getApplicationContext().getString(
						R.string.ARTIST_TRACK, fileInfo.getPath(),
						fileInfo.getExtension());
				title = fileInfo.getExtension();
				info = fileInfo.getName() == null ? fileInfo.getPath() : fileInfo.getPath() + (" - " + fileInfo.getName());
			} else {
				title = mediaFile.title;
				ticker = title;
			}
			Notification mediaNotification = new NotificationCompat.Builder(
					foregroundActivity)
					.setSmallIcon(R.drawable.ic_fullscreen_action_play).setContentTitle(title)
					.setContentText(info).setTicker(ticker).setOnlyAlertOnce(true)
					.setContentIntent(openAgainPending).build();
			// FLAG_ONGOING_EVENT keeps the user from clearing the notification while the service
			// runs in the foreground under NOTIFICATION_ID.
			mediaNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(NOTIFICATION_ID, mediaNotification);
		}
	}

	public final void hideNotification() {
		Logger.logDebug(TAG, "hideNotification");
		// Removes the notification and the foreground state but leaves playback running.
		stopForeground(true);
	}

	public final void setUiContextListener(Object listener)
			throws MediaException {
		Logger.logDebug(TAG, "setUiContextListener");
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot set listener - no MediaPlayerHandler -instance.");
		}
		// For each interface the given object implements, this service itself is registered again
		// on the handler, so callbacks still pass through the relay methods, not straight to the
		// object.
		if (listener instanceof OnPreparedListener) {
			playerHandler.setListener((OnPreparedListener) this);
		}
		if (listener instanceof OnBufferingUpdateListener) {
			playerHandler.setListener((OnBufferingUpdateListener) this);
		}
		if (listener instanceof OnCompletionListener) {
			playerHandler.setListener((OnCompletionListener) this);
		}
		if (listener instanceof OnErrorListener) {
			playerHandler.setListener((OnErrorListener) this);
		}
		if (listener instanceof OnInfoListener) {
			playerHandler.setListener((OnInfoListener) this);
		}
	}

	public final void setDataSource(FileDescriptor fd, long length)
			throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot set audio source descriptor - no MediaPlayerHandler -instance.");
		}
		playerHandler
				.setDataSource(fd, length);
	}

	public final void setDataSourceUrl(String url) throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot set audio source URL - no MediaPlayerHandler -instance.");
		} 
		playerHandler.setDataSource(url);
	}

	public final void prepare() throws MediaException {
		// Preparing needs a handler that reports itself playable; otherwise MediaException is
		// thrown.
		if (playerHandler == null || !playerHandler.isPlayable()) {
			throw new MediaException("Player cannot be prepared.");
		} else
			playerHandler.prepare();
	}

	public final void reset(boolean full) throws MediaException {
		Logger.logDebug(TAG, "resetPlayer (hard:" + full + ")");
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot reset - no MediaPlayerHandler -instance.");
		}
		// full selects the handler's reset; false selects softReset.
		if (full) {
			playerHandler.reset();
		} else
			playerHandler.softReset();
	}

	public final void resume() throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot resume - no no MediaPlayerHandler -instance.");
		}
		playerHandler.resume();
	}

	public final void seekTo(int msec) throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot seek, no player handler.");
		}
		playerHandler.seekTo(msec);
	}

	public final void pause() throws MediaException {
		// Unlike doPause, which pauses unconditionally, this refuses with MediaException when
		// nothing is playing.
		if (playerHandler == null || !playerHandler.isPlaying()) {
			throw new MediaException(
					"MediaPlayer not playing right now.");
		} else
			playerHandler.pause();
	}

	public final void stop() throws MediaException {
		// Requires isStoppable; unlike doStop it leaves the foreground notification in place.
		if (playerHandler == null || !playerHandler.isStoppable()) {
			throw new MediaException(
					"MediaPlayer cannot be stopped right now.");
		} else
			playerHandler.stop();
	}

	public final boolean isPlaying() throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot check if playing, no player handler.");
		}
		return playerHandler.isPlaying();
	}

	public final int getCurrentPosition() throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot get current position, no player handler.");
		}
		return playerHandler.getCurrentPosition();
	}

	public final int getDuration() throws MediaException {
		if (playerHandler == null) {
			throw new MediaException(
					"Cannot get current media duration, no player handler.");
		}
		return playerHandler.getDuration();
	}

	public final void adjustVolume() throws MediaException {
		if (playerHandler == null) {
			throw new MediaException("Cannot change volume, no player handler.");
		}
		playerHandler.adjustVolume();
	}
}
