/*
 * A fixed-text notification without progress. It is never active or cancelled, dismisses itself on
 * tap, and opens the given activity, which is StartupActivity when none is passed.
 */
package com.telteno.mobile.sync.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartupActivity;

public class BasicNotification implements NotificationSource {

	private		String	title;
	protected   String	text;

	private Class activityClass;

	public BasicNotification(String title, String text) {
		this.title   = title;
		this.text	 = text;
		this.activityClass = StartupActivity.class;
	}
	
	public BasicNotification(String title, String text, Class activityClass) {
		this.title   = title;
		this.text	 = text;
		this.activityClass = activityClass;
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	public final boolean isActive() {
		return false;
	}
	
	@Override
	public final Notification createNotification(Context context)	{
		NotificationCompat.Builder builder =	new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notification).
							setContentIntent(createContentIntent(context)).
							setOngoing(false).
							setAutoCancel(true);
		// A null or empty title is replaced by the product name and stored back into the field, so
		// later builds reuse it.
		if (title == null || title.length() == 0) {
			title = context.getString(R.string.PRODUCT_NAME_LONG);
		}

		return builder.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.build();
	}

	protected final String getText() {
		return text;
	}

    protected PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, this.activityClass);
        // The timestamped action keeps each intent distinct. Request code 0 and no PendingIntent
        // flags are passed here, unlike the FLAG_CANCEL_CURRENT used by the progress
        // notifications.
        intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

}
