package com.telteno.mobile.sync.util;

/**
 * Controller interface for playing queue start / stop playback
 *
 */
public interface PlaybackControl {
	/**
	 * Starts playback of the queue.
	 */
	void start();
	void release();

	/**
	 * Test, if the controller is ready to begin playback / has not been released
	 */
	boolean isRunning();
}
