/*
 * Static helpers that each build one notification content object, wrap it in a
 * NotificationPresenter for the given context, call show and return that presenter. The progress
 * variants take their live source from a service's static accessor (backup tracker, upload or
 * download queue, offline progress, scan tracker), and the presenter keeps polling that object
 * once a second while it is active. The common, targeted and subscription variants are built from
 * the arguments alone. Because show keys a notification on its content class, a second call for
 * the same kind while the first is still active shows nothing new, though a presenter is still
 * returned.
 */
package com.telteno.mobile.sync.notification;

import android.content.Context;

import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.filetransfer.FileTransferService;
import com.telteno.mobile.sync.offline.OfflineService;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

/**
 * Creates various notifications.
 * @see NotificationPresenter
 */

public abstract class NotificationFactory {

	public static NotificationPresenter showSubscriptionNotification(Context context, Date serverDate, Date expiredDate) {
		NotificationPresenter presenter;
	    // The content picks an expired or running-out text by comparing expiredDate with
	    // serverDate, and its tap intent carries both dates.
	    SubscriptionNotification content = new SubscriptionNotification(serverDate, expiredDate);
		presenter = new NotificationPresenter(context, content);
		presenter.show();
		return presenter;
	}

    public static NotificationPresenter showCommonNotification(Context context, String title, String text) {
        NotificationPresenter presenter;

        Logger.logDebug("SyncNotificationFactory", "showCommonNotification");
        BasicNotification content = new BasicNotification(title, text);

        presenter = new NotificationPresenter(context, content);
        presenter.show();
        return presenter;
    }

	/**
	 * Same as showCommonNotification except that the target class goes to BasicNotification, which
	 * uses it for the tap action.
	 */
	public static NotificationPresenter showTargetedNotification(Context context, String title, String text, Class target) {
		NotificationPresenter presenter;

		Logger.logDebug("SyncNotificationFactory", "showCommonNotification");
		BasicNotification content = new BasicNotification(title, text, target);

		presenter = new NotificationPresenter(context, content);
		presenter.show();
		return presenter;
	}

    public static NotificationPresenter showBackupNotification(Context context) {
        Logger.logDebug("SyncNotificationFactory", "showBackupNotification");
        // The tracker is fetched once, at call time; a tracker that the service replaces later is
        // not picked up by this presenter.
        BackupNotification content = new BackupNotification(BackupService.getBackupTracker());

        NotificationPresenter presenter = new NotificationPresenter(context, content);
        presenter.show();

        return presenter;
    }

    public static NotificationPresenter showUploadNotification(Context context) {
        Logger.logDebug("SyncNotificationFactory", "showUploadNotification");
        UploadNotificationContent content = new UploadNotificationContent(FileTransferService.getUploadQueue());

        NotificationPresenter presenter = new NotificationPresenter(context, content);
        presenter.show();
        return presenter;
    }

    public static NotificationPresenter showDownloadNotification(Context context) {
        Logger.logDebug("SyncNotificationFactory", "showDownloadNotification");
        DownloadNotification content = new DownloadNotification(FileTransferService.getDownloadQueue());

        NotificationPresenter presenter = new NotificationPresenter(context, content);
        presenter.show();
        return presenter;
    }

    public static NotificationPresenter showOfflineDownloadNotification(Context context) {
        Logger.logDebug("SyncNotificationFactory", "showOfflineDownloadNotification");
        // Progress comes from OfflineService, so the notification ends once that progress reports
        // inactive.
        OfflineDownloadNotification content = new OfflineDownloadNotification(OfflineService.getProgress());

        NotificationPresenter presenter = new NotificationPresenter(context, content);
        presenter.show();
        return presenter;
    }

    public static NotificationPresenter showScanningNotification(Context context) {
        Logger.logDebug("SyncNotificationFactory", "showScanningNotification");
        ScanNotificationContent content = new ScanNotificationContent(BackupScannerService.getScanTracker());

        NotificationPresenter presenter = new NotificationPresenter(context, content);
        presenter.show();
        return presenter;
    }

}
