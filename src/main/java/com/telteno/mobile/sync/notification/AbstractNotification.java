/*
 * Turns a ProgressSource into a status bar notification. createNotification reads the source's
 * state and progress, asks the subclass for the tap intent, header and finished-state text, and
 * builds the notification, adding a progress bar while work is running. isActive and isCancelled
 * answer from the same state, so a caller can tell an ongoing notification from a finished one.
 * The notification is rebuilt from scratch on every call; only contentTextPending carries over
 * between calls.
 */
package com.telteno.mobile.sync.notification;

import static com.telteno.mobile.sync.notification.SyncState.CANCELLED;
import static com.telteno.mobile.sync.notification.SyncState.COMPLETED;
import static com.telteno.mobile.sync.notification.SyncState.FAILED;
import static com.telteno.mobile.sync.notification.SyncState.IDLE;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.access.WriteAccessManager;

@SuppressWarnings("deprecation")
public abstract class AbstractNotification implements NotificationSource {

	protected ProgressSource source;
	protected Notification notification;

	/**
	 * Cleared by the first createNotification call that sets a ticker.
	 */
	protected boolean contentTextPending = true;

	public AbstractNotification(ProgressSource source) {
		this.source = source;
	}

	@Override
	public final boolean isCancelled() {
		return source.getState().equals(SyncState.CANCELLED);
	}

	protected abstract PendingIntent createPendingIntent(Context context);

	protected abstract String createHeaderText(Context context);

	protected abstract String createSubText(Context context);

	@Override
	public final Notification createNotification(Context context) {
		// Idle and cancelled sources yield null, so callers get no notification to show for them.
		if (source.getState().equals(IDLE) || source.getState().equals(CANCELLED)) {
			return null;
		}

		String headerText = createHeaderText(context);

		boolean active = isActive();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentIntent(createPendingIntent(context))
				.setOngoing(active)
				.setAutoCancel(!active)
				.setContentTitle(headerText)
				.setProgress(0, 0, false)
				.setOnlyAlertOnce(true)
				.setContentText(getProgressText(context));

		// The ticker is set on the first build and on every inactive build, so active
		// updates leave it unchanged.
		if (contentTextPending || !active) {
			builder.setTicker(headerText);
			contentTextPending = false;
		}

		notification = builder.build();

		float progress = source.getProgress();

		// A progress of -1 or lower means there is no known fraction, so no bar is drawn.
		// Otherwise the fraction is scaled to 0..100, e.g. 0.42 gives 42.
		if (active && progress > -1.0f) {
			if (Build.VERSION.SDK_INT > 13) {
				builder.setProgress(100, (int) (progress * 100), false);
				notification = builder.build();

			} else {
				if (!active || notification == null) {
					notification = builder.build();
				}
				// Older platform versions get a custom RemoteViews layout with header, progress
				// text and its own progress bar, placed in the notification's contentView.
				Notification notif = notification;
				RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
				notificationView.setImageViewResource(R.id.notif_image, R.drawable.ic_notification);
				String text = getProgressText(context);
				notificationView.setTextViewText(R.id.notif_header, createHeaderText(context));
				notificationView.setTextViewText(R.id.notif_text, text);

				notificationView.setProgressBar(R.id.notif_progress_bar, 100, (int) (progress * 100), false);

				notif.contentView = notificationView;
			}
		}

		return notification;
	}

	protected String getProgressText(Context context) {
		String text;
		// While active and paused, the text is a paused label or a pending label, chosen by
		// WriteAccessManager.isFullyWritable. While active and running, it is a percentage: a
		// progress of -1 gives -100 and so an empty string, while 0.375 gives 37%. Finished states
		// use the subclass sub text.
		if (isActive()) {
			if (source.isPaused()) {
				if (WriteAccessManager.isFullyWritable())
					text = context.getString(R.string.FILE_TRANSFER_PAUSED_SHORT_TITLE);
				else {
					text = context.getString(R.string.FILE_TRANSFER_PENDING_LABEL);
				}
			} else {
				int percent	= (int) (source.getProgress() * 100);
				text = percent >= 0 ? String.valueOf(percent) + "%" : "";
			}
		} else {
			text	= createSubText(context);
		}
		return text;
	}

	@Override
	public final boolean isActive() {
		// IDLE counts as active here, though createNotification returns null for it before this
		// matters.
		return !source.getState().equals(FAILED) && !source.getState().equals(COMPLETED) && !source.getState().equals(CANCELLED);
	}

}
