/*
 * Common contract for objects that build a notification and report its state.
 */
package com.telteno.mobile.sync.notification;

import android.app.Notification;
import android.content.Context;

public interface NotificationSource {

	boolean isCancelled();

	Notification createNotification(Context context);

	boolean isActive();
	
}
