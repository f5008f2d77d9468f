package com.telteno.mobile.sync.util;

/**
 * Possible player states
 *
 */
public enum PlayerState {
	/** Initial state */
	STATE_DORMANT,
	/** Idle state */
	STATE_IDLE,
	/** Player has been initialized. */
	STATE_INITIALIZED,
	/** Playback is being prepared. */
	STATE_PREPARING,
	/** Playback has been prepared. */
	STATE_PREPARED,
	/** Playback has been started. */
	STATE_STARTED,
	/** Playback has been paused. */
	STATE_PAUSED,
	/** Playback has completed. */
	STATE_COMPLETED,
	/** Playback has been stopped. */
	STATE_STOPPED,
	/** Error state. */
	STATE_ERROR,
	/** Final state. */
	STATE_END;
}
