/*
 * Controls whether the media route (cast) menu item is visible. perform returns false, so the item
 * runs no action of its own. initState hides the item when offline, when the Chromecast feature is
 * off, when MainActivity's action menu is open or when initial sync is incomplete. Otherwise it
 * finds the host's CastFragment by tag and makes visibility follow whether the Chromecast manager
 * is discovering. A fragment that is not yet cast-ready is initialized here as a side effect.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cast.CastDeviceType;
import com.telteno.mobile.sync.cast.CastFragment;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * Controlling the action bar media route action item. Note that this action does not have an
 * actual content performer.
 */
public class CastActionItem extends ActionBarAction {
    private static final String TAG5 = CastActionItem.class.getSimpleName();
    
    
    
    @Override
    public int getActionId() {
        return R.id.action_bar_mediaroute;
    }
    
    @Override
    protected void initState(final Menu menu, final FragmentActivity activity) {
        super.initState(menu, activity);
        
        // The action-menu check applies only when the host is a MainActivity.
        if (
                OfflineState.isOffline() ||
                !SyncApplication.getAppContext().getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON) ||
                activity instanceof MainActivity && MainActivity.isActionMenuOpen() ||
                !ClientPreferences.isInitialSyncCompleted()) {
            visible = false;
            Logger.logDebug(TAG5, "Not displaying cast based on configure call.");
            return;
        }
        
        // Assume exact fragment tags, retrieve specific fragment so we can initialize it if
        // needed.
        CastFragment activeFragment = null;
        // Only MainActivity and FullScreenActivity have a known fragment tag. Any other activity
        // leaves the fragment null.
        if (activity instanceof MainActivity) {
            activeFragment = (CastFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    MainActivity.CAST_FRAGMENT_TAG);
        } else if (activity instanceof FullScreenActivity) {
            activeFragment = (CastFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    FullScreenActivity.CAST_FRAGMENT_TAG);
        }
        
        final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        final CastDeviceType deviceType = CastDeviceType.CHROMECAST;
        final ChromecastManager manager = (ChromecastManager) app.getChromecastManager();
        
        // Without a fragment or manager, only an error is logged, and visible keeps the value that
        // super.initState left.
        if (activeFragment == null || manager == null) {
            Logger.logError(TAG5, "No cast available.");
        } else {
            // Both branches take visibility from manager.isDiscovering(). The unready branch calls
            // init() after reading it, so init() does not change this pass's visibility value.
            if (activeFragment.isCastReady()) {
                visible = manager.isDiscovering();
            } else {
                Logger.logDebug(TAG5, "Cast control not yet initialized.");
                visible = manager.isDiscovering();
                
                activeFragment.init();
            }
        }
    }
    
    @Override
    public boolean perform(final FragmentActivity activity) {
        return false;
    }
    
}
