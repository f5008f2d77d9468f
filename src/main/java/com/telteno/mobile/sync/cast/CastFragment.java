package com.telteno.mobile.sync.cast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.actionbar.ActionBarAction;
import com.telteno.mobile.sync.actionbar.CastActionItem;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Fragment containing chromecast related functionalities.<br>
 * (P.S. Fragments are used to prevent chromecast cleanup during orientation change.)
 *
 */
public class CastFragment extends Fragment {
    
    private static final String TAG = CastFragment.class.getSimpleName();
    /**
     * Cast host callback. This is supposed to be fetched every time when the fragment is re-attached to activity.
     */
    CastHost callback;
    /**
     * Current visibility status of cast button.
     */
    int menuVisibility = View.GONE;
    
    /**
     * Check if there is casting of some media expected during activity creation.
     */
    private boolean castPending = true;
    /**
     * Indicate if this fragment has been initialized.
     */
    private boolean initialized = false;
    
    // FRAGMENT LIFECYCLE METHODS
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.logDebug(TAG, "Attached.");
        // Every host activity must implement CastHost; the cast makes callback usable until
        // onDetach clears it.
        if (activity instanceof CastHost) {
            callback = (CastHost) activity;
        } else {
            Assert.fail("Parent activity does not implement callback interface.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // preserve the fragment across orientation change
        setRetainInstance(true);
    }
    
    // CHROMECAST METHODS
    
    /**
     * Initialize chromecast control.
     */
    public final void init() {
        initWithRetry(0);
    }
    
    /**
     * Initialize chromecast control retrying a limited number of times in the case parent activity had not yet been
     * initialized. Pass 0 to start a new retrying loop.
     * @param retry how many retries have been done previously
     */
    public final void initWithRetry(int retry) {
        Logger.logDebug(TAG, "init, retry " + retry);
        // Before the fragment is added, getActivity and the host menu are not available, so
        // initialization is retried later.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            View menuItemView = findCastMenuButton();
            
            // Without the cast button view there is nothing to bind the route selector to, so the
            // fragment stays uninitialized and isCastReady reports false.
            if (menuItemView == null) {
                Logger.logError(TAG, "No cast menu button at activity that uses the cast interface.");
                initialized = false;
            } else {
                // and init chromecast function
                SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                CastDeviceType deviceType = CastDeviceType.CHROMECAST;
                ((ChromecastManager) app.getChromecastManager()).initializeCastControl(activity, menuItemView,
                        new CastVisibilityAdapter(this));
                
                // Casting pending media runs at most once per fragment instance: castPending is
                // cleared after the first resume call and stays false across rotations.
                if (castPending && callback != null && activity instanceof FullScreenActivity) {
                    ContentMedia castMedia = callback.getCastMedia();
                    if (castMedia != null) {
                        ChromecastManager.resumeCasting(activity, castMedia);
                        castPending = false;
                    }
                }
                initialized = true;
            }
        } else if (retry < 10) {
            Logger.logWarn(TAG, "Parent activity was not yet ready. Delay initializing by 20 ms.");
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new InitRetryRunnable(this, retry), 20L);
        } else {
            Assert.fail("onResume called but fragment not attached.");
        }
    }
    
    /**
     * Finds the cast menu button from the parent activity menu.
     * @return the cast button menu item view or <code>null</code> if it cannot be found, for example, due to Android
     *         cleanup
     */
    private View findCastMenuButton() {
        View menuItemView = null; // the cast button
        
        // Requires callback to be set, that is, the fragment must be attached; after onDetach this
        // dereferences null.
        Menu menu = callback.getMenu();
        if (menu == null) {
            Logger.logDebug(TAG, "Can't access actionbar menu currently.");
        } else {
            // A throwaway instance used only to read the menu item id of the cast action.
            CastActionItem cai = new CastActionItem(); // just getting the actionid
            MenuItem castItem = menu.findItem(cai.getActionId()); // find by id
            if (castItem == null) {
                Logger.logDebug(TAG, "No Chromecast -action at actionbar menu.");
            } else {
                menuItemView = castItem.getActionView();
            }
        }
        return menuItemView;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.logDebug(TAG, "onPause");
        // Cleared first so isCastReady reports false while the activity is paused, until init runs
        // again.
        initialized = false;
        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        CastDeviceType deviceType = CastDeviceType.CHROMECAST;
        app.getChromecastManager().uninitialize(getActivity());
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logDebug(TAG, "Detached.");
        // Dropped so the retained fragment does not hold the destroyed activity across a rotation.
        callback = null; // just decoupled
    }
    
    /**
     * Casts given media.
     * @param media the content media
     * @return <code>false</code> if media could not be casted
     */
    public final boolean castMedia(ContentMedia media) {
        return castMediaWithRetry(media, 0);
    }
    
    /**
     * Casts given media. Because of android lifecycle there is a possibility the fragment is detached from activity
     * (which is likely when this method is called via callbacks). In such a case the method may retry itself several
     * times using short delays. Pass 0 to start a new retrying loop.
     * @param media the content media
     * @param retry how many retries have been done previously
     * @return <code>false</code> if media could not be casted
     */
    final boolean castMediaWithRetry(ContentMedia media, int retry) {
        // Retries run 0 through 10, so at most 11 attempts 20 ms apart; the count check comes
        // first so a stale retry stops before any work.
        if (retry > 10) {
            Logger.logError(TAG, "Fragment was not attached to the activity, abort casting");
            return false; // abort, do not try this too many times
        }
        boolean rval = false;
        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        CastDeviceType deviceType = CastDeviceType.CHROMECAST;
        CastControl control = app.getChromecastManager();
        // With no connected cast device, nothing happens and false is returned without an error
        // dialog.
        if (control != null && control.isCastAvailable()) {
            if (OfflineState.isOffline()) {
                // offline
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Intent i = DialogActivity.createDetailedErrorIntent(activity, //
                            activity.getString(R.string.ERROR_OFFLINE_CLIENT_OFFLINE_TITLE), //
                            activity.getString(R.string.CAST_ERROR_CANNOT_CAST_IN_OFFLINE_LABEL_ANDROID), null);
                    activity.startActivity(i);
                } else {
                    Logger.logWarn(TAG, "Parent activity was not yet ready. Delay casting by 20 ms.");
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new CastRetryRunnable(this, media, retry), 20L);
                }
            } else {
                // Instead of checking fragment is added, we just cast if activity exists; getActivity will return
                // a null in case of half attached fragment
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    control.castMedia(activity, media);
                    rval = true;
                } else {
                    // Activity is not ready. Use delayed runnable and retry a while to see if things had progressed.
                    Logger.logWarn(TAG, "Parent activity was not yet ready. Delay casting by 20 ms.");
                    Handler h = new Handler(Looper.getMainLooper());
                    // A retry posted here makes this call return false even if the delayed attempt
                    // later succeeds.
                    h.postDelayed(new CastRetryRunnable(this, media, retry), 20L);
                }
            }
        }
        return rval;
    }
    
    /**
     * Update cast visibility in the current parent activity, if applicable.
     */
    public final void updateCastVisibility() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Menu menu;
            if (activity instanceof MainActivity) {
                menu = ((MainActivity) activity).getMenu();
            } else if (activity instanceof FullScreenActivity) {
                menu = ((FullScreenActivity) activity).getMenu();
            } else {
                menu = null;
                Logger.logDebug(TAG, "Not updating cast feature visibility in " + activity.getClass().getSimpleName());
            }
            if (menu != null) {
                ActionBarAction.configure(menu, activity);
            }
        }
    }
    
    /**
     * Tells if chromecast is ready.
     * @return the chromecast ready status
     */
    public final boolean isCastReady() {
        View cb = findCastMenuButton();
        if (cb == null) {
            // A missing button, for example after Android cleaned up the menu, also clears the
            // flag, so commands are blocked until init succeeds again.
            initialized = false; // this is fine as well, just set this so commands do not pass through
        }
        return initialized;
    }
    
}
