package com.telteno.mobile.backend.net;

/**
 * 
 * State of a login session.
 * 
 */
public enum LoginState {
	/**
	 * LOGIN applies while no refresher exists and REFRESH once one does; getState() here never
	 * returns ONEID_RELOGIN.
	 */
	LOGIN,
	REFRESH,
	ONEID_RELOGIN
}
