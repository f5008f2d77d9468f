/*
 * UebSession lifecycle states; scheduleRequest refuses to schedule while PAUSED.
 */
package com.telteno.mobile.sync.ueb;

public enum SessionState {
	NOT_STARTED,
	STARTED,
	PAUSED;
};
