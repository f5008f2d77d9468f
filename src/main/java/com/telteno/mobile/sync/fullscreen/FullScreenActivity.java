/*
 * Shows the items of a statically held GroupProvider as swipeable full-screen pages, and keeps the
 * provider's active item, the shared selection, the action bar and optional Chromecast output in
 * step with the page the user lands on. A caller must hand over the provider through
 * setCacheWindow before the activity starts; with no provider, or with no visible items, the
 * activity finishes. Page scroll callbacks gate refreshes: provider updates that arrive mid-swipe
 * only set a pending flag, and refreshAdapter runs later when a page is selected or activated.
 * Play and open requests go to casting, to FullScreenMediaActivity, or to an OpenWithDownloader
 * fragment whose callbacks drive a progress dialog and launch the final intent.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.actionbar.ActionBarAction;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.cast.CastFragment;
import com.telteno.mobile.sync.cast.CastHost;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.externalsources.ExternalOpenListener;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.groupedgrid.GroupListener;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;

import junit.framework.Assert;

public class FullScreenActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CastHost,
        ExternalOpenListener, FullScreenListener, GroupListener {

    private static final String SIMPLE_TAG = FullScreenActivity.class.getSimpleName();

    public static final String STREAMING_STATE_ACTION = SIMPLE_TAG + "_STREAMING_STATE_CHANGED";

    static final String TAG = FullScreenActivity.class.getSimpleName();

    /**
     * Tag used to find an existing CastFragment in onResume before creating a new one, so resumes
     * never add a second fragment.
     */
    public static final String CAST_FRAGMENT_TAG = TAG + ".cf";

    private FullScreenViewUpdater uiController;
    private FullScreenViewPager viewPager;
    private FullScreenPagerAdapter adapter;
    private ChangeReceiver receiver;
    private ProgressDialog progressDialog;

    /**
     * Starts true; onPageScrolled clears it while a swipe is between pages and onPageActivated
     * sets it again.
     */
    private boolean pageSettled = true;
    /**
     * Set by onGroupsReady when provider data changes while pageSettled is false; cleared only in
     * onPageActivated after the deferred refresh runs.
     */
    private boolean pendingUpdate;

    /**
     * Computed once in onCreate; when false, onResume creates no cast fragment and play requests
     * never try to cast.
     */
    private boolean chromecastEnabled;

    private CastFragment castFragment;

    /**
     * Static, so it is shared by every instance and is read in onCreate, before any instance
     * exists to receive it.
     */
    static GroupProvider mediaCache;

    /*
     * Holds main menu entries visibility and properties.
     */
    Menu optionsMenu = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        /*
         *  Let's force Android to show overflow button.
         */
        try {
            // Reflection clears ViewConfiguration's private permanent-menu-key flag so the
            // overflow button is drawn; any exception, such as the field being absent, is
            // swallowed so startup continues.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }

        // Without a provider there is nothing to page through, so the activity closes before any
        // view or adapter is built.
        if (mediaCache == null) {
            Logger.logWarn(TAG, "FullscreenActivity: CacheWindow = null.");
            finish();
            return;
        }

        // The saved-state bundle goes to the view updater, which updateView later drives with the
        // active item and the bar visibility.
        uiController = new FullScreenViewUpdater(bundle, this);
        setContentView(R.layout.fullscreen);

        getSupportActionBar().setDisplayShowHomeEnabled(false);

        viewPager = (FullScreenViewPager) findViewById(R.id.fullscreenPager);

        // The adapter reads pages from the shared provider and reports page activation and
        // play/open requests back to this activity.
        adapter = new FullScreenPagerAdapter(this, mediaCache, this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // update title
        ContentMedia activeFSItem = adapter.getActiveMedia();
        setTitle(ContentMedia.getDisplayTitle(this, activeFSItem));
        receiver = new ChangeReceiver(this, (byte) 0);

        // chromecast
        this.chromecastEnabled = getResources().getBoolean(
                com.telteno.mobile.sync.R.bool.BOOL_CHROMECAST_FEATURE_ON)
                && ChromecastManager.isPlayServicesAvailable((Activity) this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so offline, error, noisy-audio,
        // cache-change and write-access broadcasts are handled only while the activity is visible.
        IntentFilter f = new IntentFilter("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
        f.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
        f.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        f.addAction("sync.action.cache.changed");
        f.addAction(WriteAccessManager.WRITE_ACCESS_ACTION);
        registerReceiver(receiver, f);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Clears the cache directory and the shared selections that updateView sets, so no
        // selection outlives the full-screen view.
        ActivityHelper.clearCacheDir(this);
        SyncApplication.getSharedCache().clearSelections();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (chromecastEnabled) {
            // Find fragment (attache fresh or uses the one still retained by system)
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            castFragment = (CastFragment) fm.findFragmentByTag(CAST_FRAGMENT_TAG);

            if (castFragment == null) {
                // Nothing found, create new one and commit
                castFragment = new CastFragment();
                fm.beginTransaction().add(castFragment, CAST_FRAGMENT_TAG).commit();
            }
        }

        // isEmpty finishes the activity when nothing is visible; only otherwise does it reattach
        // as the provider's secondary listener, resync the adapter and jump to the provider's
        // active position.
        if (!isEmpty()) {
            mediaCache.setSecondaryListener(this);
            refreshAdapter();
            viewPager.setCurrentItem(mediaCache.getActivePosition());
        }

        // calling invalidateOptionsMenu forces onPrepareOptionsMenu
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here stops provider updates from reaching a paused activity; onResume attaches
        // it again.
        if (mediaCache != null) {
            mediaCache.setSecondaryListener((GroupListener)null);
        }
        if (adapter != null) {
            adapter.resetActiveZoom();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 3 carries a selected item that is passed back to the caller
        if (resultCode == 3) {
            // Missing data or a missing item leaves the activity open with no result set.
            if (data != null) {
                ContentMedia item = data.getExtras().getParcelable("selectedItem");
                if (item != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("selectedItem", (Parcelable) item);

                    setResult(3, returnIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Has a side effect: a visible count of zero or less finishes the activity, so callers skip
     * further updates when it returns true.
     */
    private boolean isEmpty() {
        boolean empty = mediaCache.getVisibleCount() <= 0;
        if (empty){
            Logger.logDebug(TAG, "Nothing to show.");
            finish();
        }
        return empty;
    }
    /**
     * Must be called before the activity starts; onCreate finishes immediately if this is still
     * null.
     */
    public static void setCacheWindow(GroupProvider provider) {
        mediaCache = provider;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Offsets strictly between 0.2 and 0.8 mark a swipe in progress, e.g. 0.5 marks the page
        // unsettled and stops auto-activation; 0.1 or 0.9 change nothing; only an offset of
        // exactly 0 turns auto-activation back on.
        if (offset > 0.2f && offset < 0.8f) {
            // we are on the way towards tile
            pageSettled = false;
            adapter.setAutoActivate(false);
        } else if (offset == 0){
            adapter.setAutoActivate(true);
        }
    }


    @Override
    public final void onPageSelected(int position) {
        Logger.logDebug(TAG, "onPageSelected " + position);

        // With no deferred update the selected position simply becomes active; otherwise
        // refreshAdapter takes the position from the adapter's refreshed data instead.
        if (!pendingUpdate) {
            adapter.setActiveFilePosition(position);
            updateView(null);
        } else {
            // when page scrolling is done, we may have changes to sync
            refreshAdapter();
        }
    }

    /**
     * A null visibility reuses the action bar's current state; toggleSystemUi passes an explicit
     * value because it has just shown or hidden the bar.
     */
    private void updateView(Boolean visible) {
        ContentMedia activeFSItem = adapter.getActiveMedia();

        if (activeFSItem == null) {
            Logger.logError(TAG, "updateView. No active file, return without update");
            return;
        }

        if (visible == null) {
            uiController.update(activeFSItem, getSupportActionBar().isShowing());
        } else {
            uiController.update(activeFSItem, visible);
        }
        // Clears the shared selections, then marks only the provider's active item, so exactly
        // that item is selected after each update.
        SyncApplication.getSharedCache().clearSelections();

        ContentMedia activeItem = mediaCache.getActiveMedia();
        SyncApplication.getSharedCache().setSelected(activeItem, true);

        if (optionsMenu != null) {
            // Action bar renewal
            ActionBarAction.configure(optionsMenu, this);
        }

        // Only images are cast automatically on page change; other media types are cast through
        // onPlayRequested.
        if (chromecastEnabled && castFragment != null && ContentType.MEDIA_IMAGE == activeItem.type) {
            castFragment.castMedia(activeItem);
        }
        FullScreenPage page = adapter.getActivePage();

        if ((null != page)) {
            page.updateControls();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the up button is handled, by closing; any other id fails the assertion.
        switch(v.getId()) {
            case R.id.upButton:
                finish();
                break;
            default:
                Assert.assertTrue(false);
                break;
        }
    }

    @Override
    public final void onPageActivated(int position) {
        // Marks the swipe as finished before updating, then runs any refresh that onGroupsReady
        // deferred during the swipe.
        pageSettled = true;
        updateView(null);
        Logger.logDebug(TAG, "onPageCreated " + position);

        if (pendingUpdate) {
            pendingUpdate = false;
            refreshAdapter();
        }
    }

    @Override
    public final void onPlayRequested(ContentMedia item) {
        // Casting is tried first; if it is off, the fragment is absent or castMedia returns false,
        // local playback follows, and while offline it starts only if the item's offline media
        // file exists.
        if (!chromecastEnabled || castFragment == null || !castFragment.castMedia(item)) {
            if (!OfflineState.isOffline() || new java.io.File(OfflineState.getMediaPath(item)).exists()) {
                Intent intent = new Intent(this, FullScreenMediaActivity.class);
                intent.putExtra(FullScreenMediaActivity.MEDIA_EXTRA_KEY, (Serializable) item);
                this.startActivity(intent);
            }
        }
    }

    @Override
    public final void onOpenRequested(ContentMedia item) {
        // While offline the open request proceeds only for an already downloaded item; otherwise
        // it is dropped without feedback.
        if (!OfflineState.isOffline() || OpenWithDownloader.isDownloaded(item)) {
            getOpenWithDownloader().openWith(item);
        }
    }

    private void refreshAdapter() {

        // The adapter's current position locates the active item in the updated data; a negative
        // value means it is no longer found, so the pager's current page becomes active instead of
        // moving the pager.
        int activeFilePosition = adapter.getCurrentPosition();
        Logger.logDebug(TAG, "refreshAdapter: " + activeFilePosition);

        if (activeFilePosition>=0) {
            adapter.setActiveFilePosition(activeFilePosition);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(activeFilePosition);
        } else {
            Logger.logDebug(TAG, "refreshAdapter: active file not found. setting current page to active: " + activeFilePosition);
            adapter.setActiveFilePosition(viewPager.getCurrentItem());
            adapter.notifyDataSetChanged();
        }
        updateView(null);
    }

    public final void toggleSystemUi() {

        // The bar is hidden only when it is showing and the active item is an image; every other
        // case shows it, e.g. tapping a video with the bar hidden brings it back.
        ContentMedia file = getActiveMedia();
        boolean image = (file != null) && file.type.equals(ContentType.MEDIA_IMAGE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing() && image) {
                actionBar.hide();
                updateView(false);
                setSystemUiVisible(false);
            } else {
                actionBar.show();
                updateView(true);
                setSystemUiVisible(true);
            }
        }
    }

    private void setSystemUiVisible(boolean visible) {
        if (visible) {
            // Zero clears all system UI flags; low-profile dims the status and navigation bars
            // without removing them.
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    final void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        OpenWithDownloader downloader = (OpenWithDownloader) fm.findFragmentByTag("openWithFullscreen");
        if (downloader != null) {
            // commitAllowingStateLoss lets the removal go through without throwing even if the
            // activity state has already been saved.
            fm.beginTransaction().remove(downloader).commitAllowingStateLoss();
        }
    }

    public final OpenWithDownloader getOpenWithDownloader() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // Reuses the downloader retained under the same tag that dismissDialogs removes, so at
        // most one download is in flight per activity.
        OpenWithDownloader on = (OpenWithDownloader) fm.findFragmentByTag("openWithFullscreen");
        if (on == null) {
            on = new OpenWithDownloader(this, this);
            fm.beginTransaction().add(on, "openWithFullscreen").commit();
        }
        return on;
    }

    @Override
    public final void onCompleted(Intent intent) {
        try {
            // Dialogs are dismissed before launching; if no application can handle the intent, a
            // message is shown instead.
            dismissDialogs();
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SyncDialog.showMessage(this, "FullscreenActivityOpenWithError", getString(R.string.ERROR_NO_SUITABLE_PICKER));
        }
    }

    @Override
    public final void onFailed(String msg) {
        dismissDialogs();
        SyncDialog.showMessage(this, "FullscreenActivityOpenWithError", msg);
    }

    @Override
    public final void onProgress(String msg, long progress, long total) {
        // Only the first call creates and shows the dialog, so its message stays the one passed
        // first.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.DIALOG_THEME));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(msg);
            progressDialog.show();
            progressDialog.setOnCancelListener(new CancelListener(this));
            progressDialog.setProgressNumberFormat(null);
        }
        // A negative progress keeps the bar indeterminate; otherwise values are shown in
        // kilobytes, e.g. progress 2048 of total 10240 displays 2/10kB, and the number format is
        // applied only on Honeycomb or later.
        if (-1 < progress) {
            progressDialog.setIndeterminate(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressDialog.setProgressNumberFormat("%d/%dkB");
            }
            progressDialog.setMax((int) (total / 1024));
            progressDialog.setProgress((int) (progress / 1024));
        }
    }

    /**
     * CastHost implementation
     */
    @Override
    public final void onCastUnavailable() {
        // Re-running updateView reconfigures the action bar and page controls once casting is
        // gone.
        updateView(null);
    }

    @Override
    public final ContentMedia getCastMedia() {

        return mediaCache != null ? mediaCache.getActiveMedia() : null;
    }

    @Override
    public final Menu getMenu() {
        return this.optionsMenu;
    }

    /**
     * GroupListener implementation
     */
    @Override
    public final void onGroupsUpdated(int affectedGroups) {
        // The affected-group count is ignored; any update is handled like a full reload.
        onGroupsReady();
    }

    @Override
    public final void onGroupsReady() {
        // A settled pager refreshes at once; mid-swipe the refresh waits for onPageActivated or
        // onPageSelected.
        if (!isEmpty()){
            if (this.pageSettled) {
                refreshAdapter();
            } else {
                this.pendingUpdate = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bar_actions, menu);
        boolean result = super.onCreateOptionsMenu(menu);
        // The menu is stored only when the superclass allows it to be shown; updateView
        // reconfigures it only after it has been stored.
        if (result) {
            /***
             * Store refs to our elements for any future pre-existing access.
             */
            this.optionsMenu = menu;

            // Initial menu configuration
            ActionBarAction.hideAll(this.optionsMenu);
            ActionBarAction.configure(this.optionsMenu, this);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (castFragment != null) {
            // Runs on every menu preparation, which onResume forces through invalidateOptionsMenu.
            castFragment.init();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBarAction action = ActionBarAction.findById(item.getItemId());
        // Menu ids without a matching ActionBarAction report the item as not handled.
        return (action == null ? false : action.perform(this));
    }

    public final ContentMedia getActiveMedia() {
        // Returns the adapter's active item, whereas getCurrentMediaStatic asks the shared
        // provider for its current item and needs no instance.
        return (adapter == null ? null : adapter.getActiveMedia());
    }

    public static ContentMedia getCurrentMediaStatic() {
        return mediaCache == null ? null : mediaCache.getCurrentMedia();
    }
}
