/*
 * List item view that shows one device's message backup. Its title is the device name with the
 * message count, and its status line reads either the updating label during a run or the last
 * backup time. The state lives in fields, and each setter ends in updateViews, which rewrites both
 * text views. Name, count and time are saved in a Bundle alongside the superclass state, so they
 * survive view recreation.
 */
package com.telteno.mobile.sync.messages;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DrawableTinter;

import com.telteno.mobile.backend.fsio.DateUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A listItem layout for Messages backup listing.
 */
public class MessagesDeviceStatusView extends LinearLayout {

    /**
     * Each key is the class name joined directly to a suffix, which keeps the keys apart from
     * entries stored by other views.
     */
    private static final String superStateKey = MessagesDeviceStatusView.class.getName() + "SUPER_STATE";
    private static final String deviceNameKey = MessagesDeviceStatusView.class.getName() + "DEVICE_NAME";
    private static final String messageCountKey = MessagesDeviceStatusView.class.getName() + "MESSAGE_COUNT";
    private static final String backupTimeKey = MessagesDeviceStatusView.class.getName() + "BACKUP_TIME";

    private String deviceName;
    private int messageCount;
    private Date backupTime;
    /**
     * The updating flag is not saved with the instance state, so after a restore the status line
     * shows the backup time.
     */
    private boolean updating;

    public MessagesDeviceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the device view.
        LayoutInflater.from(context).inflate(R.layout.messages_device, this, true);
        setOrientation(LinearLayout.VERTICAL);

        DrawableTinter.tintViewResources((ImageView) findViewById(R.id.messagesDeviceImage), getResources());
        // Fills both text views right after inflation; with no name, time or updating flag set,
        // both show empty text.
        updateViews();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        savedState.putParcelable(superStateKey, super.onSaveInstanceState());
        savedState.putString(deviceNameKey, deviceName);
        // The time is written only when known, and a backup time of 0 or less is not restored.
        if (backupTime != null) {
            savedState.putLong(backupTimeKey, backupTime.getTime());
        }
        savedState.putInt(messageCountKey, messageCount);
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only Bundles written by onSaveInstanceState are unpacked here; any other state goes to
        // the superclass unchanged.
        if (state == null || state instanceof Bundle == false) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle savedState = (Bundle) state;
        this.deviceName = savedState.getString(deviceNameKey);

        Long backupTime = savedState.getLong(backupTimeKey);
        // getLong returns 0 for a missing key, so an unsaved time leaves backupTime as it was.
        if (backupTime > 0) {
            this.backupTime = new Date(backupTime);
        }

        messageCount = savedState.getInt(messageCountKey);
        // The superclass receives the parcelable it produced itself, not the wrapping Bundle.
        super.onRestoreInstanceState(savedState.getParcelable(superStateKey));
        updateViews();
    }

    /**
     * Takes the name, the visible message count and the last-sync text from the folder. A null or
     * empty sync text keeps any earlier backupTime.
     */
    public final void setDeviceInfo (final DeviceFolder folder) {
        deviceName = folder.getName();
        messageCount = folder.getMessageVisibleCount();
        String lastSync = folder.getLastSyncMessages();
        if (lastSync != null && lastSync.length() > 0) {
            backupTime = DateUtils.parseDateOrEpoch(folder.getLastSyncMessages());
        }
        updateViews();
    }

    public final void updateViews() {
        // Update the device name and count.
        TextView deviceNameTextView = (TextView) findViewById(R.id.messagesDeviceName);
        if (deviceName != null) {
            // For example, a device named Phone with 12 messages shows "Phone (12)".
            deviceNameTextView.setText(String.format("%s (%d)", deviceName, messageCount));
        } else {
            deviceNameTextView.setText("");
        }

        // Update the backup status.
        String backupStatusText = "";
        // The updating label takes precedence over a known backup time.
        if (updating) {
            backupStatusText = getResources().getString(R.string.AUTO_BACKUP_UPDATING_LABEL);
        } else if (backupTime != null) {
            long lastSynced = backupTime.getTime();
            // Medium-length date with short time, in the default locale.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            backupStatusText = String.format(getResources().getString(R.string.AUTO_BACKUP_UPDATED_LABEL), df.format(lastSynced));
        }
        TextView updateTextView = (TextView) findViewById(R.id.messagesDeviceStatus);
        updateTextView.setText(backupStatusText);
    }

    /**
     * Called by the scan and backup progress listeners; each call rewrites the status line at
     * once.
     */
    public final void setUpdating(boolean updating) {
        this.updating = updating;
        updateViews();
    }
}
