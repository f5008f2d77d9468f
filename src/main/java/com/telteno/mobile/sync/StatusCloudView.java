/*
 * Shows the cloud quota as an icon and rotates status texts through a ViewFlipper: disk usage,
 * backup progress while a backup runs, or initial sync progress, which replaces the others. attach
 * must be called first, since it stores the activity that dialogs and formatting use. update is
 * the main entry: it switches to the offline state or shows backup progress, refreshes disk usage
 * and posts two delayed runnables, a StatusCloudPoller after 5000 ms and a StatusQuotaRunnable
 * rate-limited through the static lastQuotaUpdate. While pollingScheduled or quotaUpdatePending is
 * true, update posts no further runnable of that kind.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.iap.QuotaInfo;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A widget that displays connection state, quotas, and the status of the current backup. This widget is common to "home"
 * screens.
 */
public class StatusCloudView extends LinearLayout {
    
    private static final String TAG = "StatusCloudView";

    /**
     * Its children change over time: the disk text is added at construction, backup progress is
     * inserted at index 0 while a backup runs, and initial sync progress replaces all children.
     */
    final ViewFlipper textFlipper;
    final TextView backupProgressText;

    private final TextView diskSpaceText;
    private final TextView initialSyncText;
    private final ImageView statusIcon;
    final Handler handler = new Handler();

    // quota updates are rate limited
    static long lastQuotaUpdate = 0;
    private static long lastQuotaRequest = 0;
    /**
     * Last values passed to updateProgress; showSyncDialog derives the remaining item count from
     * them.
     */
    private long progressTotal;
    private long progressDone;
    
    /**
     * Static, so closing the dialog from one view suppresses it for every instance until
     * resetSyncDialog or hideSyncProgress clears it.
     */
    static boolean syncDialogShown = false;

    private final String backingUpLabel;
    private final String indeterminateLabel;

    /**
     * Null until attach; setPurchaseCompleted and showSyncDialog pass it on to their helpers.
     */
    FragmentActivity activity;
    
    boolean pollingScheduled;
    boolean quotaUpdatePending;

    /**
     * Construct a new instance.
     */
    public StatusCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.status_cloud_view, this);
        statusIcon = (ImageView) findViewById(R.id.status_icon);

        // Inflated without a parent so the flipper can adopt them, since adding a view that
        // already has a parent throws.
        diskSpaceText = (TextView) View.inflate(context, R.layout.status_text_layout, null);
        backupProgressText = (TextView) View.inflate(context, R.layout.status_text_layout, null);
        initialSyncText = (TextView) View.inflate(context, R.layout.status_text_layout, null);

        backingUpLabel = context.getString(R.string.NOTIFICATION_BACKING_UP);
        indeterminateLabel = context.getString(R.string.AUTO_BACKUP_BACKING_UP_INDETERMINATE_LABEL);

        textFlipper = (ViewFlipper) findViewById(R.id.status_text_flipper);
        textFlipper.setInAnimation(AnimationUtils.makeInAnimation(context, true));
        textFlipper.setOutAnimation(AnimationUtils.makeOutAnimation(context, true));
        textFlipper.addView(diskSpaceText);

        refresh();
    }

    /**
     * Show a dialog if the purchased quota or subscription end date has changed.
     *
     * @param accountInfo the queried account information
     */
    final void setPurchaseCompleted(TransferStats accountInfo) {
        // A quota of -1 counts as unknown and the purchased quota is shown instead. A known quota
        // that differs, say 100 GB against a purchased 50 GB, gives the quota-changed title;
        // otherwise two present, different end dates give the end-date title, and anything else
        // returns with the purchase flag still set.
        DecimalFormat format = new DecimalFormat("##0.00");
        QuotaInfo purchaseInfo = ClientPreferences.getIapQuota();
        long purchasedQuota = purchaseInfo.totalQuota;
        long quota = accountInfo.getTotalBytes();
        Date purchasedEndDate = purchaseInfo.expiryDate;
        Date endDate = accountInfo.getModifiedDate();
        Logger.logDebug(TAG, "setPurchaseCompleted");
        if (ClientPreferences.isIapPurchaseActive()) {
            String quotaString = quota == -1L ? FileUtils.formatGigabytes(activity, Long.valueOf(purchasedQuota), format)
                    : FileUtils.formatGigabytes(activity, Long.valueOf(quota), format);
            // Dates are printed in UTC with the device locale, preferring the account end date
            // over the purchased one.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy 'UTC'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = endDate == null ? dateFormat.format(purchasedEndDate) : dateFormat.format(endDate);
            String title;
            if (quota != -1L && quota != purchasedQuota) {
                title = getResources().getString(R.string.SUBSCRIPTION_QUOTA_CHANGED_ANDROID);
            } else {
                if (endDate == null || purchasedEndDate == null || endDate.compareTo(purchasedEndDate) == 0) {
                    Logger.logDebug(TAG, "Account not changed");
                    return;
                }
                title = getResources().getString(R.string.SUBSCRIPTION_END_DATE_CHANGED_ANDROID);
            }
            // The flag is cleared before the dialog shows so the change is reported once; the
            // current time as dialog tag differs on each call.
            ClientPreferences.setIapPurchaseActive(false);
            String details = getResources().getString(R.string.SUBSCRIPTION_CHANGE_DETAILS, quotaString, dateString);
            SyncDialog.showMessageWithTitle(activity, String.valueOf(System.currentTimeMillis()), title, details, null);
        }
    }

    /**
     * Enable the status view and listen for changes.
     *
     * @param activity the activity calling reference
     */
    public final void attach(FragmentActivity activity) {
        this.activity = activity;
        
        LinearLayout diskSizeLayout = (LinearLayout) findViewById(R.id.status_clickable_layout);
        // The accessibility label uses the stored quota percentage at attach time, not later
        // updates.
        String diskSpaceAccessibilityLabel = String.format(getContext().getString(R.string.ACCESSIBILITY_LABEL_STORAGE_SPACE_USED), 
                ClientPreferences.getQuotaInfo().getProgressPercent() + "%");
        diskSizeLayout.setContentDescription(FileUtils.appendButtonRole(diskSpaceAccessibilityLabel, activity, false) + getContext().getString(R.string.ACCESSIBILITY_HINT_SHOW_DISK_SPACE));
        diskSizeLayout.setOnClickListener(new StatusCloudClickListener(this));
        // With a purchase active, update runs at once with the app's backend API, which schedules
        // a quota refresh.
        if (ClientPreferences.isIapPurchaseActive()) {
            SyncApplication app = (SyncApplication) (activity.getApplication());
            this.update(app.getBackendApi());
        }
        
    }

    /**
     * (Maybe) update the widget text with queried quotas
     *
     * @param loginManager the login manager
     */
    public final void update(LoginRequestManager loginManager) {
        Logger.logDebug(TAG, "update");
        if (OfflineState.isOffline()) {
            showOfflineState();
        } else {
            // Backup progress is shown only when the backup service runs and backend writes are
            // allowed.
            boolean backupProgressVisible = BackupService.isRunning() && WriteAccessManager.isAllowed(WriteAccessKey.BACKEND_STATE);

            if (backupProgressVisible) {
                updateBackupProgress();
                
                // The index check keeps the text from being added twice.
                if (textFlipper.indexOfChild(backupProgressText) == -1) {
                    textFlipper.addView(backupProgressText, 0);
                }

                textFlipper.startFlipping();
                // At most one poller is posted while pollingScheduled is true.
                if (!pollingScheduled) {
                    pollingScheduled = true;
                    Logger.logDebug(TAG, "startPollingBackupState");
                    Runnable r = new StatusCloudPoller(this);
                    handler.postDelayed(r, 5000);
                }
            } else {
                textFlipper.removeView(backupProgressText);
                textFlipper.stopFlipping();
            }

            updateDiskSpace();

            // update quotas every 10 secs
            if (!quotaUpdatePending) {
                quotaUpdatePending = true;
                // Delay until ten seconds after the last quota update, never negative: an update
                // 4000 ms ago gives 6000 ms, and with lastQuotaUpdate still 0 it runs at once.
                long nextQuotaUpdate = Math.max(lastQuotaUpdate + 10000 - System.currentTimeMillis(), 0);
                Logger.logDebug(TAG, "Next quota update scheduled after " + nextQuotaUpdate + " ms");
                Runnable r = new StatusQuotaRunnable(this, loginManager);
                handler.postDelayed(r, nextQuotaUpdate);
            } else {
                Logger.logDebug(TAG, "Update pending already.");
            }
        }

        invalidate();
    }

    public static void resetSyncDialog() {
        syncDialogShown = false;
    }

    /**
     * Percent is current/total rounded, with 0% when total is 0; for example 1 of 3 gives 33.33
     * and shows 33%. The first call swaps every flipper child for the sync text and stops
     * flipping.
     */
    public final void updateProgress(long current, long total) {
        
        float rVal = 0.0f;
        
        if (total != 0) {
            rVal = (current / (float) total) * 100.0f;
        }

        int percentage = Math.round(rVal);
        String percentageString = Integer.toString(percentage) + "%";

        String syncDialogText = getResources().getString(R.string.INITIAL_SYNC_PROGRESS_TITLE);
        initialSyncText.setText(String.format(syncDialogText, percentageString));

        progressDone = current;
        progressTotal = total;
        
        // syncDialogShown only becomes true in the dialog's result receiver, so until then each
        // call shows the dialog again with fresh numbers.
        if (!syncDialogShown) {
            showSyncDialog();
        }
        
        if (textFlipper.indexOfChild(initialSyncText) == -1) {
            textFlipper.removeAllViews();
            textFlipper.stopFlipping();
            textFlipper.addView(initialSyncText);
        }
    }

    final void showSyncDialog() {
        Resources res = getResources();
        String title = res.getString(R.string.INITIAL_SYNC_DIALOG_PROGRESS_TITLE_ANDROID);
        String text = res.getString(R.string.INITIAL_SYNC_DIALOG_PROGRESS_MESSAGE);
        String buttonText = res.getString(R.string.INITIAL_SYNC_DIALOG_PROGRESS_BUTTON_HIDE);
        String progressText = String.format(res.getString(R.string.INITIAL_SYNC_DIALOG_PROGRESS_REMAINING_ITEMS),
                Long.toString(progressTotal - progressDone));


        // The receiver's only effect is setting syncDialogShown, which stops updateProgress from
        // reopening the dialog.
        SyncDialog.showProgress(activity, "com.telteno.sync.Dialog.journal", title, text, progressText, buttonText, (int)progressDone, (int)progressTotal, new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) 
            {
                Logger.logDebug(TAG, "sync progress dialog closed by user");
                syncDialogShown = true;
            }
        });        
    }

    /**
     * Clearing the flag lets the next updateProgress show the dialog again; the disk text is not
     * re-added here, but updateDiskSpace adds it back.
     */
    public final void hideSyncProgress() {
        syncDialogShown = false;
        textFlipper.removeView(initialSyncText);
    }

    /**
     * Set an up-to-date status view.
     */
    public final void refresh() {
         if (OfflineState.isOffline()) {
            showOfflineState();
        } else {
            updateDiskSpace();
        }
    }

    /**
     * Only the backup text is removed, so an initial sync text stays in the flipper.
     */
    final void showOfflineState() {
        statusIcon.setImageResource(R.drawable.quota_offline);

        diskSpaceText.setText(R.string.OFFLINE);
        textFlipper.removeView(backupProgressText);
        textFlipper.stopFlipping();
    }

    final void updateDiskSpace() {
        int currentPercent;
        // isInEditMode is true in the layout editor, which then shows 42%.
        if (isInEditMode()) {
            currentPercent = 42;
        } else {
            currentPercent = ClientPreferences.getQuotaInfo().getProgressPercent();
        }
        String diskSpaceString = String.format((getContext().getString(R.string.ACTION_DISK_SPACE_TITLE)), currentPercent + "%");
        // Without backend write access the disk text is wrapped in the read-only footer format.
        if (!WriteAccessManager.isAllowed(WriteAccessKey.BACKEND_STATE)) {
            diskSpaceString = String.format(getContext().getString(R.string.READ_ONLY_FOOTER), diskSpaceString);
        }
        diskSpaceText.setText(diskSpaceString);
        if (textFlipper.indexOfChild(diskSpaceText) == -1) {
            textFlipper.addView(diskSpaceText);
        }

        // Usage of 81 to 95 reports 80, above 95 reports 95, and this runs on every disk space
        // refresh.
        if(currentPercent > 80 && currentPercent <= 95)
        	AnalyticsWrapper.onQuotaUsage(80);
        else if(currentPercent > 95)
        	AnalyticsWrapper.onQuotaUsage(95);
        // Icons step every 10 points up to 80, so 45% maps to quota5; 81 to 95 share quota9 and
        // anything above 95 gets quota10.
        statusIcon.setImageResource(currentPercent <= 10 ? R.drawable.quota1
                : currentPercent > 10 && currentPercent <= 20 ? R.drawable.quota2
                : currentPercent > 20 && currentPercent <= 30 ? R.drawable.quota3
                : currentPercent > 30 && currentPercent <= 40 ? R.drawable.quota4
                : currentPercent > 40 && currentPercent <= 50 ? R.drawable.quota5
                : currentPercent > 50 && currentPercent <= 60 ? R.drawable.quota6
                : currentPercent > 60 && currentPercent <= 70 ? R.drawable.quota7
                : currentPercent > 70 && currentPercent <= 80 ? R.drawable.quota8
                : currentPercent > 80 && currentPercent <= 95 ? R.drawable.quota9 : R.drawable.quota10);
    }

    final void updateBackupProgress() {
        int percent = BackupService.getTrackedCount();

        // The tracked count is shown as a percentage; values below 0 or from 100 up show the
        // indeterminate label, and the percent sign is appended after formatting, so 37 shows the
        // label with 37 followed by %.
        if (percent < 0 || percent >= 100) {
            backupProgressText.setText(indeterminateLabel);
        } else {
            backupProgressText.setText(String.format(backingUpLabel, String.valueOf(percent)) + "%");
        }
    }
}
