package com.telteno.mobile.sync.util;

/**
 * Actions that can be performed on playback.
 *
 */
public enum PlaybackAction {
	/**
	 * Actions that can be requested for playback.
	 */
	START, STOP, PAUSE;
}
