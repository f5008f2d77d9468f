/*
 * Routes taps on child rows of the navigation drawer's expandable list. The sidebar adapter's
 * child id is a string resource id. Fixed entries such as the file type filters, contacts,
 * messages and help are matched on that id directly. Any other id falls back to the group id,
 * which picks a device folder, collection or group space by child position. After any tap with a
 * nonzero id, the activity's selected group is reset and closing the drawer is posted to run once
 * the click has been handled.
 */
package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.contacts.ContactsFragment;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

final class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {
	
	final MainActivity activity;
	
	DrawerChildClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Adapter ids are longs; they are cast to int so they can be compared with R.string
		// resource ids in the switch.
		int tag = (int) this.activity.sidebarAdapter.getChildId(groupPosition, childPosition);
		// A child id of 0 is ignored entirely: nothing opens, the selected group is kept and the
		// drawer stays open.
		if(tag != 0)
		{
			switch(tag)
			{			
			case R.string.FILTERS_SELECT_PHOTOS_TITLE:
				this.activity.openFileTypeView(FileTypeFilterOption.FILTER_OPTION_IMAGES);
				break;
			case R.string.FILTERS_SELECT_VIDEOS_TITLE:
				this.activity.openFileTypeView(FileTypeFilterOption.FILTER_OPTION_VIDEOS);
				break;
			case R.string.FILTERS_SELECT_MUSIC_TITLE:
				this.activity.openFileTypeView(FileTypeFilterOption.FILTER_OPTION_AUDIOS);
				break;
			case R.string.FILTERS_SELECT_DOCUMENTS_TITLE:
				this.activity.openFileTypeView(FileTypeFilterOption.FILTER_OPTION_DOCUMENTS);
				break;
			case R.string.FILTERS_SELECT_OTHER_TITLE:
				this.activity.openFileTypeView(FileTypeFilterOption.FILTER_OPTION_OTHER);
				break;
			case R.string.SIDEBAR_CONTACTS_TITLE:
				try
				{
					// Item actions are cleared with a null item before the fragment opens; the
					// cast picks the ContentMedia overload.
					this.activity.showItemActions((ContentMedia) null);
					ContactsFragment.releaseDeviceListLoader();
					this.activity.navigator.showFragment(ContactsFragment.class.getName(), this.activity);
				}
				catch (SyncFailureException e)
				{
					// A SyncFailureException is only logged; the selected group is still reset and
					// the drawer still closes below.
					Logger.logDebug(MainActivity.logTag, "Could not open ContactsFragment: " + e.getMessage());
				}
				break;
			case R.string.SIDEBAR_MESSAGES_TITLE:
				try
				{
					this.activity.showItemActions((ContentMedia) null);
					MessagesFragment.cancelDeviceListLoad();
					this.activity.navigator.showFragment(MessagesFragment.class.getName(), this.activity);
				}
				catch (SyncFailureException e)
				{
					Logger.logDebug(MainActivity.logTag, "Could not open MessagesFragment: " + e.getMessage());
				}
				break;
			case R.string.SIDEBAR_HELP_SHOW_TIPS:
				// Clearing the presented flag before starting the overlay activity makes the tips
				// show again as on a first run.
				ClientPreferences.setHelpOverlayPresented(false);
				this.activity.startActivity(new Intent(this.activity, HelpOverlayActivity.class));
				break;
			case R.string.SIDEBAR_HELP_ONLINE_HELP:
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.URL_HELP)));
				
				// The help event is tracked before the browser starts, so it is counted even if no
				// app can open the link.
				AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_HELP);
				
				try
				{
					// startActivity throws ActivityNotFoundException when no app handles the view
					// intent; it is caught so the user sees an error message instead of a crash.
					this.activity.startActivity(i);
				}
				catch(ActivityNotFoundException nf)
				{
					Logger.logError(MainActivity.logTag, "", nf);
					SyncDialog.showMessage(this.activity, "", this.activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
				}
				break;
			default:
				// retrieve group id for current child view
				int group = (int) this.activity.sidebarAdapter.getGroupId(groupPosition);
	
				// Rows whose ids match none of the fixed entries are resolved through their group,
				// and childPosition indexes that group's list in the adapter.
				if(group == R.string.SIDEBAR_SOURCES_TITLE)
				{
					DeviceFolder device = this.activity.sidebarAdapter.getFolder(childPosition);
					// A missing device folder is skipped silently, while a missing collection or
					// space is logged as an error.
					if(device != null)
					{
						this.activity.setGridFilteredByDevice(device);
					}
					
				}
				else if(group == R.string.COLLECTIONS)
				{
					ContentMedia collection = this.activity.sidebarAdapter.getCollection(childPosition);
					if(collection != null)
					{
						this.activity.openCollectionItems(collection);
					}
					else
					{
						Logger.logError(MainActivity.logTag, "Did not find selected collection");
					}
				}
				else if(group == R.string.GROUP_SPACES_TITLE_ANDROID)
				{
					ContentMedia space = this.activity.sidebarAdapter.getGroupSpace(childPosition);
					if(space != null)
					{
						this.activity.openCollaborationItems(space);
					}
					else
					{
						Logger.logError(MainActivity.logTag, "Did not find selected collaboration");
					}
				}
				else
				{
					Logger.logDebug(MainActivity.logTag, "Unknown child type");
				}
				break;
			}
	
			// clear selected group
			this.activity.selectedGroup = -1;
	
			// update the drawer after the click has been handled
			new Handler().post(new DrawerRefreshRunnable(this));
		}
		
		// Returning false reports the click as not consumed to the ExpandableListView.
		return false;
	}
}
