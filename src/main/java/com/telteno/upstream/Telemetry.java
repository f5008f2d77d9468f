/*
 * Static entry point that forwards every call to one UpstreamApi instance, created when the class
 * loads, often under a different name and sometimes with fixed arguments. The setup methods are
 * synchronized on the class, but the event methods aren't, so the class lock doesn't keep an event
 * call from running alongside a setup call.
 */
package com.telteno.upstream;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("unchecked")
public final class Telemetry {
	private static UpstreamApi instance = new UpstreamApi();

	/**
	 * Both methods lock the class; the lock is reentrant, so the nested call doesn't block itself.
	 */
	public static synchronized void init(Context context) {
		initContext(context);
	}

	private static synchronized void initContext(Context context) {
		instance.init(context);
	}

	/**
	 * The user id is forwarded to setBaseUrl.
	 */
	public static synchronized void setUserId(String userId) {
		instance.setBaseUrl(userId);
	}

	public static synchronized void configure(ClientConfig config) {
		instance.updateConfig(config);
	}

	public static synchronized void setPayload(VersionedPayload payload) {
		instance.setAppData(payload);
	}

	public static synchronized void flush() {
		instance.flush();
	}

	/**
	 * The value goes to setBatchSize, not to a logging setting.
	 */
	public static synchronized void setLogLevel(int logLevel) {
		instance.setBatchSize(logLevel);
	}

	/**
	 * Forwards to sendLaunch.
	 */
	public static void pause() {
		instance.sendLaunch();
	}

	/**
	 * Forwards to sendClose.
	 */
	public static void resume() {
		instance.sendClose();
	}

	public static void sendError(ErrorEvent error) {
		instance.sendCrash(error);
	}

	/**
	 * Forwards to sendMarketing.
	 */
	public static void setProperty(String property, String value) {
		instance.sendMarketing(property, value);
	}

	/**
	 * Only the fixed "completed" string and the sku are passed; the remaining three arguments are
	 * null.
	 */
	public static void trackCompleted(String sku) {
		instance.sendPurchase("completed", sku, null, null, null);
	}

	public static void trackView(String activityName, Map data)
			throws JSONException {
		instance.sendUserInteraction("view", activityName, null, data);
	}

	public static void trackClick(String activityName, String item, Map data)
			throws JSONException {
		instance.sendUserInteraction("click", activityName, item, data);
	}

	public static void track(String operation, Map data) throws JSONException {
		instance.sendApplicationAction(operation, data);
	}

	/**
	 * Forwards the state to sendSignIn.
	 */
	public static void beginOperation(OperationState state) {
		instance.sendSignIn(state);
	}

	/**
	 * Forwards the state to sendSignOut.
	 */
	public static void endOperation(OperationState state) {
		instance.sendSignOut(state);
	}

	/**
	 * Forwards to sendShare along with the service name and data.
	 */
	public static void trackOperation(OperationState state, String service,
			Map data) throws JSONException {
		instance.sendShare(state, service, data);
	}
}
