/*
 * Compound view that shows a device name with its visible contact count, plus a line saying when
 * its contacts were last backed up or that an update is running. setDeviceStatus copies values
 * from a DeviceFolder and setUpdating toggles the updating state. Both then call refresh, which
 * rebuilds the two text views from the fields. The name, count and backup time are saved in a
 * Bundle that wraps the parent's state; the updating flag is not saved.
 */
package com.telteno.mobile.sync.contacts;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DrawableTinter;

import java.text.DateFormat;
import java.util.Date;

public class ContactsDeviceStatusView extends LinearLayout
{
	private static final String superStateKey = ContactsDeviceStatusView.class.getName() + "SUPER_STATE";
	private static final String deviceNameKey = ContactsDeviceStatusView.class.getName() + "DEVICE_NAME";
	private static final String contactCountKey = ContactsDeviceStatusView.class.getName() + "CONTACT_COUNT";
	private static final String backupTimeKey = ContactsDeviceStatusView.class.getName() + "BACKUP_TIME";

	private String deviceName;
	private int contactCount;
	private Date backupTime;
	private boolean updating;
	
	public ContactsDeviceStatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Inflating with attachToRoot true adds the layout's views as children of this view, so
		// the findViewById calls here can find them.
		LayoutInflater.from(context).inflate(R.layout.contacts_device, this, true);		
		setOrientation(LinearLayout.VERTICAL);

		DrawableTinter.tintViewResources((ImageView) findViewById(R.id.contactsDeviceImage), getResources());
		
		// At construction all fields are unset, so this blanks both texts.
		refresh();
	}
	
	@Override
	protected Parcelable onSaveInstanceState()
	{         
		Bundle bundle = new Bundle();

		bundle.putParcelable(superStateKey, super.onSaveInstanceState());
		
		bundle.putString(deviceNameKey, deviceName);

		// With no backup time the key is omitted. On restore, getLong then returns 0, which the
		// check below treats as absent.
		if (backupTime != null) {
			bundle.putLong(backupTimeKey, backupTime.getTime());
		}
		
		bundle.putInt(contactCountKey, contactCount);

		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Only a Bundle is unpacked as this view's state; any other state goes straight to the
		// parent.
		if ((state != null) && (state instanceof Bundle)) 
		{
			Bundle bundle = (Bundle) state;
			
			deviceName = bundle.getString(deviceNameKey);
			
			Long dateInLong = bundle.getLong(backupTimeKey);
			if (dateInLong > 0) {
				backupTime = new Date(dateInLong.longValue());
			}

			contactCount = bundle.getInt(contactCountKey); 
			
			// The parent must receive its own wrapped state, not the outer Bundle.
			super.onRestoreInstanceState(bundle.getParcelable(superStateKey));
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}
	
	public final void setDeviceStatus(DeviceFolder deviceFolder)
	{
		deviceName = deviceFolder.getName();

		contactCount = deviceFolder.getContactVisibleCount();

		String lastSyncContacts = deviceFolder.getLastSyncContacts();
		// An empty or missing sync string keeps the previous backup time instead of clearing it.
		if (lastSyncContacts != null && lastSyncContacts.length() > 0) {
			backupTime = DateUtils.parseDateOrEpoch(deviceFolder.getLastSyncContacts());
		}

		refresh();
	}

	public final void refresh()
	{
		TextView contactsDeviceName = (TextView) findViewById(R.id.contactsDeviceName);
		
		if (deviceName != null) {
			// For example, name Phone with 12 visible contacts shows as Phone (12).
			contactsDeviceName.setText(String.format("%s (%d)", deviceName, Integer.valueOf(contactCount)));
		} else {
			contactsDeviceName.setText("");
		}

		String statusText = null;
		
		// The updating label takes priority over any known backup time.
		if (updating) {
			statusText = getResources().getString(R.string.AUTO_BACKUP_UPDATING_LABEL);
		}
		else if (backupTime == null)
		{
			statusText = "";
		}
		else
		{
			long t = backupTime.getTime();

			// Uses medium date style and short time style in the default locale.
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

			// The resource string is used as a format pattern with the formatted date as its
			// single argument.
			statusText =
					String.format(getResources().getString(R.string.AUTO_BACKUP_UPDATED_LABEL), format.format(Long.valueOf(t)));
		}

		TextView contactsDeviceStatus = (TextView) findViewById(R.id.contactsDeviceStatus);
		contactsDeviceStatus.setText(statusText);
	}

	public final void setUpdating(boolean enabled)
	{
		updating = enabled;
		refresh();
	}
}
