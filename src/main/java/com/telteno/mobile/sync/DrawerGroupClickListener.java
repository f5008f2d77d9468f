/*
 * Handles taps on the top-level groups of the main activity's sidebar list. It reads the tapped
 * group's id from the activity's sidebar adapter and switches on it, calling activity methods to
 * open a section or starting another activity. A re-tap on an already selected, checked group with
 * children is left to the list view's own handling. Sections that don't navigate directly get an
 * `updateSidebar` call, posted to run after this click handler returns. The handler finishes by
 * recording the tapped position as the activity's `selectedGroup`.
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
import com.telteno.mobile.sync.account.MyAccountActivity;
import com.telteno.mobile.sync.operatorwebview.OperatorAccountActivity;
import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

final class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final MainActivity activity;

	private DrawerGroupClickListener(MainActivity activity) {
		this.activity = activity;
	}

	DrawerGroupClickListener(MainActivity activity, byte unused) {
		this(activity);
	}

	@Override
    public final boolean onGroupClick(ExpandableListView parent, View v,
		final int groupPosition, long id) {
		
		boolean directOpenItem = false;
		// Group ids are string resource ids, so the switch below can match them against the
		// sidebar titles.
		int itemGroupId = (int) activity.sidebarAdapter.getGroupId(groupPosition);

		/*
		 * Clicks on group id 0 are ignored
		 */
		if (itemGroupId == 0) {
			return true;
		}

		boolean collapseGroup = true;

		// This applies only to a re-tap on the current group that has children. An expanded,
		// checked group is collapsed at once.
		if (activity.selectedGroup == groupPosition && activity.sidebarAdapter.getChildrenCount(groupPosition) > 0) {
			if(activity.drawerList.isGroupExpanded(groupPosition) && activity.sidebarAdapter.isChecked(groupPosition)) {
				activity.drawerList.collapseGroup(groupPosition);
				collapseGroup = false;
			} else {
				collapseGroup = true;
			}
			
			// Returning false here skips the section switch and the selection reset, and lets the
			// list view apply its default group click behaviour.
			if( activity.sidebarAdapter.isChecked(groupPosition) ) {
				return false;
			}
		}
		
		// The selection is cleared before the switch so the chosen section can set its own state.
		activity.sidebarAdapter.clearSelection();

		switch (itemGroupId) {
		case R.string.SIDEBAR_HOME_TITLE:
			activity.openHome();
			directOpenItem = true;
			break;
			
		case R.string.SIDEBAR_SYNC_TITLE:
            activity.setGridFilteredByDevice(activity.sidebarAdapter.getWebFolder());
			AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_SYNC_FOLDER);
			break;
                    
		case R.string.COLLECTIONS:
            // Clear existing search filters
            FilterManager.resetFilters();
            activity.openCollectionsRoot();
            directOpenItem = true;
			break;

        case R.string.GROUP_SPACES_TITLE_ANDROID:
            // Clear existing search filters
            FilterManager.resetFilters();
            activity.openCollaborationsRoot();
            directOpenItem = true;
			break;

		case R.string.SIDEBAR_SOURCES_TITLE:
			// Clear existing search filters
			FilterManager.resetFilters();
			activity.openFolder(MainActivity.DEVICES_ROOT_MEDIA);
			directOpenItem = true;
			break;

		case R.string.SIDEBAR_SETTINGS_TITLE:
			Intent prefIntent = new Intent(activity, SettingsPreferenceActivity.class);
			// The settings screen uses request code 1 and the About screen uses 0, so their
			// results can be told apart.
			activity.startActivityForResult(prefIntent, 1);
			AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_SETTINGS);
			break;

		case R.string.SIDEBAR_HELP_TITLE:
			directOpenItem = true;
			break;

		case R.string.SIDEBAR_ABOUT_TITLE:
			Intent aboutIntent = new Intent(activity, AboutActivity.class);
			activity.startActivityForResult(aboutIntent, 0);
			break;

		case R.string.SIDEBAR_ACCOUNT_TITLE: {

			Intent operatorAccountIntent;
			// The account screen is picked in order: the account page if the feature flag is on,
			// else the operator account activity if in-app purchase is configured, else the
			// configured URL in a viewer.
			if(activity.getResources().getBoolean(R.bool.BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON)) {
				operatorAccountIntent = new Intent(activity, MyAccountActivity.class);
			} else {
				if(SyncApplication.isIapTransactionConfigured()) {
					operatorAccountIntent = new Intent(activity, OperatorAccountActivity.class);
				} else {
					String operatorAccountUrl =
						activity.getString(R.string.URL_CHANGE_ACCOUNT_DETAILS);

					// The empty-string fallback keeps `Uri.parse` from receiving null.
					if (operatorAccountUrl == null) {
						operatorAccountUrl = "";
					}

					operatorAccountIntent =
						new Intent(Intent.ACTION_VIEW, Uri.parse(operatorAccountUrl));
				}
			}

			AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_MY_ACCOUNT);

			try {
				activity.startActivity(operatorAccountIntent);
			} catch (ActivityNotFoundException e) {
				// An `ActivityNotFoundException` is thrown when nothing on the device handles the
				// intent. It is logged and shown as a message rather than crashing the click.
				Logger.logError(MainActivity.logTag, "", e);

				SyncDialog.showMessage(activity, "", activity.getString(R.string.ERROR_NO_SUITABLE_PICKER));
			}
		}
		break;

		default:
			directOpenItem = true;
			Assert.fail("Invalid drawer item id.");
			break;
		}

		activity.showSidebarSection(itemGroupId);
		// Sync, settings, about and account leave `directOpenItem` false, so the sidebar is
		// refreshed on a later message-loop turn instead of inside this click.
		if (!directOpenItem) {
			new Handler().post(new DrawerPostRunnable(this));
		}

		activity.selectedGroup = groupPosition;
		if (!collapseGroup) {
			activity.drawerList.collapseGroup(groupPosition);
		}

		return true;
	}
}
