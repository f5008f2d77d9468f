/*
 * Refreshes the status indicators, title and availability message of the full-screen activity for
 * one media item. The activity is held only through a weak reference, so update returns early once
 * it has been collected. The constructor restores the four icon slots from a saved-state bundle.
 * Each update call then sets visibility, animation and drawables from the media's shared flag,
 * starred state, access level, backing device and offline availability. The showMessage flag given
 * to update also gates every indicator set through setViewVisible, so passing false hides those
 * icons along with the message.
 */
package com.telteno.mobile.sync.fullscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.ConnectivityBroadcastReceiver;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StarredState;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.actionbar.ActionBarHelper;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.AnimationUtils2;
import com.telteno.mobile.sync.util.Logger;

import java.lang.ref.WeakReference;

public class FullScreenViewUpdater {
    private static final String tag = FullScreenViewUpdater.class.getSimpleName();
    /**
     * The reference is weak so the updater does not keep the activity reachable, and each use must
     * check it for null.
     */
    private final WeakReference activityRef;
    /**
     * Starts true; each update call overwrites it, and setViewVisible reads it too.
     */
    private boolean showMessage = true;
    private ContentMedia media;

    public FullScreenViewUpdater(final Bundle savedState, final FullScreenActivity activity) {

        activityRef = new WeakReference(activity);

        // Without a saved bundle the icons keep their layout defaults.
        if (null != savedState) {
            final FullScreenActivity act = (FullScreenActivity) activityRef.get();

            if (null != act) {

                final ImageView shared = (ImageView) act.findViewById(R.id.fullscreenShared);
                // Each slot reads its own keys from the bundle, built from its enum constant name.
                IconSlot.Shared.applyState(shared, savedState);

                final ImageView starred = (ImageView) act.findViewById(R.id.fullscreenStarred);
                IconSlot.Starred.applyState(starred, savedState);

                final ImageView offline = (ImageView) act.findViewById(R.id.fullscreenOffline);
                IconSlot.Offline.applyState(offline, savedState);

                final ImageView source = (ImageView) act.findViewById(R.id.fullscreenCloud);
                IconSlot.CloudIcon.applyState(source, savedState);
            }
        }
    }

    public final void update(final ContentMedia uiMedia, final boolean showMessage) {

        // Both fields are stored before the activity check, so they change even when no view is
        // updated.
        this.media = uiMedia;
        this.showMessage = showMessage;

        if (null == ((FullScreenActivity) activityRef.get())) {
            Logger.logDebug(tag, "No activity to update views on.");
            return;
        }

        // The reference is read again here, so this second null check covers a collection between
        // the two reads.
        FullScreenActivity act = ((FullScreenActivity) activityRef.get());
        if (null != act) {

            // Disable or enable the "shared" indicator
            final View sharedIcon = act.findViewById(R.id.fullscreenShared);
            setViewVisible(sharedIcon, uiMedia.isShared());

            // Disable or enable the "starred" indicator
            final StarredState varStarredState = ((SyncApplication) act.getApplication())
                    .getStarredState(uiMedia);

            final View starredIcon = act.findViewById(R.id.fullscreenStarred);
            // The starred icon shows for Starred and for both pending states, so an icon whose
            // unstarring is pending stays visible.
            setViewVisible(
                    starredIcon,
                    varStarredState.equals(StarredState.StarringPending)
                            || varStarredState.equals(StarredState.Starred)
                            || varStarredState.equals(StarredState.UnStarringPending));

            final ImageView fullscreenStarredIcon = (ImageView) act
                    .findViewById(R.id.fullscreenStarred);

            // Either pending state animates the icon; a settled state clears the animation.
            if (varStarredState.equals(StarredState.StarringPending)
                    || varStarredState.equals(StarredState.UnStarringPending)) {

                AnimationUtils2.startAnimation(fullscreenStarredIcon);
            } else {

                fullscreenStarredIcon.clearAnimation();
            }

            // Disable or enable the "offline" indicator
            final ImageView fullscreenOfflineIcon = (ImageView) act
                    .findViewById(R.id.fullscreenOffline);

            // Access level 1 shows an animated offline icon and 2 a still one; any other value
            // hides it.
            if (uiMedia.getAccessLevel() == 1) {
                setViewVisible(fullscreenOfflineIcon, true);
                AnimationUtils2.startAnimation(fullscreenOfflineIcon);
            } else if (uiMedia.getAccessLevel() == 2) {
                fullscreenOfflineIcon.clearAnimation();
                setViewVisible(fullscreenOfflineIcon, true);
            } else {
                fullscreenOfflineIcon.setVisibility(View.GONE);
                fullscreenOfflineIcon.clearAnimation();
                setViewVisible(fullscreenOfflineIcon, false);
            }

            // Disable or enable the "cloud service" indicator
            final ImageView cloudIcon = (ImageView) act.findViewById(R.id.fullscreenCloud);
            // The cloud icon is shown only for media available offline whose backup path maps to a
            // known device. Its drawable is chosen by the device platform, with the generic cloud
            // for any other platform.
            if (!ActivityHelper.isAvailableOffline(uiMedia)) {
                cloudIcon.setVisibility(View.GONE);
            } else {

                final DeviceFolder device = SyncDatabase.getDeviceByDataFolder(uiMedia
                        .backupPath);

                if (null == device) {
                    cloudIcon.setVisibility(View.GONE);
                } else {
                    cloudIcon.setVisibility(View.VISIBLE);

                    int newResId;
                    switch (device.getPlatform()) {
                        case facebook:
                            newResId = R.drawable.filestatus_fullscreen_facebook;
                            break;
                        case dropbox:
                            newResId = R.drawable.filestatus_fullscreen_dropbox;
                            break;
                        case google_picasa:
                            newResId = R.drawable.filestatus_fullscreen_picasa;
                            break;
                        default:
                            newResId = R.drawable.filestatus_fullscreen_cloud;
                            break;
                    }

                    // The current drawable id is kept in the view tag, so the image resource is
                    // reset only when the id changes. For example, a tag already holding the
                    // dropbox id skips setImageResource for another dropbox item.
                    final Object tag = cloudIcon.getTag();
                    if (null == tag || !(tag instanceof Integer) || newResId != (Integer) tag) {
                        cloudIcon.setImageResource(newResId);
                        cloudIcon.setTag(newResId);
                    }
                }
            }

            // Set the MediaTitle in the ActionBar.
            ActionBarHelper.showMediaTitle(uiMedia, act);

            TextView messageText = (TextView) act.findViewById(R.id.fullscreenMessageText);

            // Downloaded media counts as openable, which suppresses the offline message below.
            final boolean openable = OpenWithDownloader.isDownloaded(uiMedia);

            // Disable or enable the "media not available" TextView
            if (this.showMessage) {

                String message = null;

                // A message is set only when offline and not downloaded. A non-folder gets the
                // offline-file label, and a folder-like item gets the not-available label only
                // without connectivity. Otherwise message stays null and the text is hidden.
                if (OfflineState.isOffline() && !openable) {

                    if (!uiMedia.isFolderLike()) {
                        message = act.getString(R.string.ERROR_OFFLINE_FILE_NOT_AVAILABLE_LABEL);
                        messageText
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.quota_broken, 0,
                                        0, 0);
                    } else if (!ConnectivityBroadcastReceiver.isConnected()) {
                        message = act.getString(R.string.ERROR_MEDIA_NOT_AVAILABLE);
                        messageText
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.quota_broken, 0,
                                        0, 0);
                    }
                }

                // A null or empty message hides the text view.
                if (null != message && !message.isEmpty() && this.showMessage) {
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(message);
                } else {
                    messageText.setVisibility(View.GONE);
                }
            } else {
                messageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A view is shown only when asked and showMessage is true, so an update with showMessage false
     * hides the shared, starred and offline icons as well.
     */
    private void setViewVisible(final View v, final boolean visible) {

        if (visible && this.showMessage) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
