package com.telteno.mobile.sync.util;

import android.media.MediaPlayer;

/**
 * Interface for listening to player state changes
 *
 */
public interface PlayerListener {
	
	/**
	 * Player state has changed
	 * @param oldState Previous state
	 * @param newState New state
	 */
	void onStateChanged(PlayerState oldState, PlayerState newState);

	/**
	 * The playing state has changed.
	 * @param isPlaying Current playing state
	 */
	void onPlayingChanged(boolean isPlaying);

	/**
	 * Playback has completed
	 */
	void onCompletion2();

	/**
	 * Player has encountered an error
	 * @param mp Native MediaPlayer
	 * @param errorCode Error type
	 * @param exception Exception thrown indicating the error
	 */
	void onError3(final MediaPlayer mp, PlayerError errorCode, Exception exception);
}
