/*
 * Pushes this device's changed metadata (application version and last message and contact sync
 * times) to the backend, with at most one request in flight. Sends are gated by the inherited
 * isRefreshDue check with a 30000 ms interval. updateMetadata merges non-null values into the
 * pending fields and calls sendIfDue. When a send is not yet due, a DeviceFolderRetry is posted to
 * call sendIfDue again 30000 ms later. onRequestDone reports the outcome to the listener and
 * clears only the pending values that were actually sent.
 */
package com.telteno.mobile.backend.fsio.devices;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncTask;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

public class DeviceFolderMetadataUpdater extends SyncTask implements RequestCallback {

	static final String TAG2 = DeviceFolderMetadataUpdater.class.getSimpleName();

	private final DeviceFolderListener listener;
	/**
	 * Millisecond timestamps handed to isRefreshDue. lastAttemptTime is updated on every due
	 * attempt, and lastSuccessTime is updated on success or when there is nothing to send.
	 */
	private long                       lastSuccessTime;
	private long                       lastAttemptTime;

	private String                     applicationVersion;
	private String                     lastSyncMessages;
	private String                     lastSyncContacts;

	/**
	 * Snapshot of the values put into the in-flight request. onRequestDone compares these by
	 * reference to decide which pending values to clear.
	 */
	private String                     sentApplicationVersion;
	private String                     sentLastSyncMessages;
	private String                     sentLastSyncContacts;

	public DeviceFolderMetadataUpdater(LoginRequestManager requestManager,
			DeviceFolderListener listener) {

		super(requestManager);
		this.listener = listener;
	}

	public final void updateMetadata(String applicationVersion,
			String lastSyncMessages, String lastSyncContacts) {

		Assert.assertNotNull(requestManager);

		// A null argument keeps the earlier pending value, so a call can update just one field.
		if (applicationVersion != null) {
			this.applicationVersion = applicationVersion;
		}
		if (lastSyncMessages != null) {
			this.lastSyncMessages = lastSyncMessages;
		}
		if (lastSyncContacts != null) {
			this.lastSyncContacts = lastSyncContacts;
		}
		sendIfDue();
	}

	public final void sendIfDue() {

		// While a request is in flight, the trigger is dropped rather than queued, and the pending
		// values wait for a later call.
		if (currentRequest == null) {
			final long now = System.currentTimeMillis();
			if (isRefreshDue(now, lastAttemptTime,
					lastSuccessTime, 30000L)) {

				lastAttemptTime = now;

				// With nothing pending, the attempt is recorded as a success without any request
				// being sent.
				if (applicationVersion == null && lastSyncMessages == null
						&& lastSyncContacts == null) {
					Logger.logDebug(TAG2, "no metadata to update");
					lastSuccessTime = now;
				} else {
					Logger.logDebug(TAG2, "Send device metadata update now");

					final String deviceId = ClientPreferences.getDeviceId();

					// platform, category and model are passed as null, so only the pending fields
					// go into the body.
					final DeviceFolderMetadata metadata = new DeviceFolderMetadata(
							null, null, null, applicationVersion,
							lastSyncMessages, lastSyncContacts);

					sentApplicationVersion = applicationVersion;
					sentLastSyncMessages = lastSyncMessages;
					sentLastSyncContacts = lastSyncContacts;
					currentRequest = new PutDeviceMetadataCommand(deviceId, metadata);
					requestManager.sendRequest(currentRequest, this);
				}
			} else if (pendingRunnable == null) {
				pendingRunnable = new DeviceFolderRetry(this, now);
				handler.postDelayed(pendingRunnable, 30000L);
			}
		} else {
			Logger.logDebug(TAG2, "trigger, nothing to do, already in progress");
		}
	}

	@Override
	public final void onRequestDone(BackendRequest request) {
		// Callbacks for any request other than the current one are ignored.
		if (request != null && request == currentRequest) {

			if (request.isSuccessful()) {
				lastSuccessTime = System.currentTimeMillis();
				Logger.logDebug(TAG2, "success, now: " + lastSuccessTime);
				if (listener != null) {
					listener.onComplete(MetadataUpdateResult.Success);
				}
				// Values are cleared only after success, so a failed send keeps them for the next
				// attempt.
				// A value replaced while the request was in flight is kept for the next send.
				if (applicationVersion == sentApplicationVersion) {
					applicationVersion = null;
				}
				if (lastSyncMessages == sentLastSyncMessages) {
					lastSyncMessages = null;
				}
				if (lastSyncContacts == sentLastSyncContacts) {
					lastSyncContacts = null;
				}
			} else {
				Logger.logWarn(TAG2, "failure, now: " + System.currentTimeMillis());
				if (listener != null) {
					listener.onComplete(MetadataUpdateResult.Failed);
				}
			}

			// Cleared after the outcome is handled, so the next sendIfDue may start a new request.
			currentRequest = null;
		}
	}

	// Lets the retry runnable clear the inherited pending runnable.
	final void clearPendingRunnable() {
		pendingRunnable = null;
	}
}
