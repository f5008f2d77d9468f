/*
 * Names MediaPlayer operations, one constant per call, from reset and release through playback
 * control to size, volume and display.
 */
package com.telteno.mobile.sync.util;

/**
 * Interface methods available for MediaPlayer
 *
 */
enum PlayerMethod {
	METHOD_RESET, 
	METHOD_RELEASE, 
	METHOD_SET_DATA_SOURCE, 
	METHOD_PREPARE, 
	METHOD_PREPARE_ASYNC, 
	METHOD_START, 
	METHOD_STOP, 
	METHOD_PAUSE, 
	METHOD_SEEK_TO, 
	METHOD_GET_CURRENT_POSITION, 
	METHOD_GET_DURATION, 
	METHOD_GET_VIDEO_HEIGHT, 
	METHOD_GET_VIDEO_WIDTH, 
	METHOD_IS_PLAYING, 
	METHOD_SET_VOLUME, 
	METHOD_SET_DISPLAY;
}
