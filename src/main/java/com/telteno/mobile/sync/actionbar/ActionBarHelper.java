/*
 * Static helpers that put a title, the logo layout or a path-navigation control into an activity's
 * action bar. Each helper has two branches, one for the support ActionBar of an ActionBarActivity
 * and one for the platform ActionBar of any other Activity, because the two types share no
 * interface. Title calls go through setTitleAndSubtitle, which falls back to resetActionBar when
 * the title is empty. Path calls get a PathViewControl from getPathViewControl, which inflates the
 * path layout into the custom view when that view lacks the control. resetActionBar also writes
 * the custom view, so the most recent of these calls decides whether the logo or the path control
 * is there.
 */
package com.telteno.mobile.sync.actionbar;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.sync.PathViewControl;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.FileUtils;

/**
 * Action bar layout and other content management.
 */
public final class ActionBarHelper {

    /**
     * Attempt to update the title bar to represent the current selection.
     * 
     * @param activity current activity from which the method is called
     * @return true if the title was updated, false if it was characteristic of no selection
     */
    public static boolean updateSelectionTitle(final Activity activity) {
        // Starts true and is cleared only in the empty branch, so the result tells the caller
        // whether anything is selected.
        boolean title = true;
        final java.util.Set<?> selection = getSelection(activity);
        // A null selection counts as zero items. For example, three selected items give count 3,
        // and 3 is formatted into the short selected-items title.
        final int count = selection == null ? 0 : selection.size();
        if (count > 0) {
            setTitleAndSubtitle(
                    String.format(
                            activity.getString(R.string.MEDIA_PICKER_ITEMS_SELECTED_SHORT_TITLE),
                            count),
                            null,
                            activity);
        } else {
            // With nothing selected, the select-items prompt is shown and false is returned.
            // UpdateMenuTask uses that false to hide every menu item.
            setTitleAndSubtitle(
                    activity.getString(R.string.SELECT_ITEMS),
                    null, activity);
            title = false;
        }
        
        return title;
    }
    
    /**
     * Delegates to ActionBarAction.getSelection. updateSelectionTitle treats a null result as an
     * empty selection.
     */
    private static java.util.Set<?> getSelection(final Activity activity) {
        return ActionBarAction.getSelection(activity);
    }
    
    /**
     * Show the title and details of the given media in the action bar.
     * 
     * @param media media to show
     * @param activity activity owning the action bar
     */
    public static void showMediaTitle(final ContentMedia media, final Activity activity) {
        // media must be non-null because its fields are read directly. The defaults are the
        // media's own title with an empty subtitle and details. Any type outside the three cases,
        // or a null file info, keeps these defaults, so only the title shows.
        String subtitle = "";
        String title = media.title;
        String details = "";
        
        ContentMedia2 file = media.getFileInfo();
        
        switch (media.type) {
        case MEDIA_IMAGE:
            // Images show the preview URL as the subtitle when the file info has one.
            if (file != null && file.getPreviewUrl() != null) {
                subtitle = file.getPreviewUrl();
                details = "";
            }
            break;
            
        case MEDIA_VIDEO:
            // Videos show the duration, formatted by FileUtils, as the subtitle.
            if (file != null && file.getDuration() != null) {
                subtitle = FileUtils.formatDuration(activity, file.getDuration().doubleValue());
                details = "";
            }
            break;
            
        // Audio swaps the title for the file extension when that is non-empty, and shows the path
        // and name. For example, path /music and name song.mp3 become the subtitle " /music :
        // song.mp3" once setTitleAndSubtitle adds its leading space.
        case MEDIA_AUDIO:
            if (file != null) {
                if (!FileUtils.isEmpty(file.getExtension())) {
                    title = file.getExtension();
                }
                
                subtitle = file.getPath();
                details = file.getName();
            }
            break;
        }
        
        // Details can be non-empty only in the audio case, so only audio produces the joined
        // "subtitle : details" text.
        if (FileUtils.isEmpty(details)) {
            setTitleAndSubtitle(title, subtitle, activity);
        } else {
            setTitleAndSubtitle(title, subtitle + " : " + details, activity);
        }
    }

    /**
     * Restore logo view when no text needs to be displayed.
     * 
     * @param activity to set the title for
     */
    public static void resetActionBar(final Activity activity) {
        // The same three steps are repeated for each action bar type: load the logo layout as the
        // custom view, blank the icon with a transparent color, and show the custom view with the
        // up arrow and home.
        if (activity instanceof ActionBarActivity) {
            final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            actionBar.setCustomView(R.layout.actionbar_logo);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        } else {
            final android.app.ActionBar actionBar = activity.getActionBar();
            actionBar.setCustomView(R.layout.actionbar_logo);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        }
    }
    
    /**
     * Show the media path in the action bar along with interactive navigation controls.
     * 
     * @param container current container
     * @param activity activity
     * @param usePlayStore whether to show the container as spaces
     */
    public static void showPathView(final ContentMedia container, final Activity activity,
            final boolean usePlayStore) {
        // Each branch first fetches or inflates the path control, then switches the bar to show
        // the custom view with the up arrow and home.
        PathViewControl pathView = null;
        
        if (activity instanceof ActionBarActivity) {
            final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            pathView = getPathViewControl(actionBar);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        } else {
            final android.app.ActionBar actionBar = activity.getActionBar();
            pathView = getPathViewControl(actionBar);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        }
        
        // usePlayStore chooses whether the container is shown as spaces or as a normal media path.
        if (usePlayStore) {
            pathView.showSpaces(container);
        } else {
            pathView.showMedia(container);
        }
        
        // A new listener is attached on every call. It casts the activity to MainActivity when a
        // path entry is picked, so picking requires the host to be a MainActivity.
        pathView.setListener(new MainActivityMediaListener(activity));
    }
    
    /**
     * Title with no subtitle. A title that FileUtils.isEmpty reports as empty ends in
     * resetActionBar through setTitleAndSubtitle.
     */
    public static void showTitle(final String title, final Activity activity) {
        setTitleAndSubtitle(title, null, activity);
    }
    
    public static void showTitleOrReset(final String title, final Activity activity) {
        // Unlike showTitle, the text goes into the path control in the custom view, not the bar's
        // title field. A null or empty title restores the logo before the bar is touched.
        if (title == null || title.isEmpty()) {
            resetActionBar(activity);
            return;
        }
        
        if (activity instanceof ActionBarActivity) {
            final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            PathViewControl pathView = getPathViewControl(actionBar);
            pathView.showText(title);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        } else {
            final android.app.ActionBar actionBar = activity.getActionBar();
            PathViewControl pathView = getPathViewControl(actionBar);
            pathView.showText(title);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_HOME);
        }

    }
    
    /**
     * Prefixes the title and subtitle with one space, so "Photos" shows as " Photos". An empty
     * subtitle is set to null so that no subtitle from an earlier call remains. These display
     * options show the title field rather than the custom view, which hides any logo or path
     * control.
     */
    private static void setTitleAndSubtitle(final String title, final String subtitle,
            final Activity activity) {
        if (activity instanceof ActionBarActivity) {
            final ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
            if (FileUtils.isEmpty(title)) {
                resetActionBar(activity);
            } else {
                actionBar.setIcon(android.R.color.transparent);
                actionBar.setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP
                                | ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setTitle(" " + title);
                if (FileUtils.isEmpty(subtitle)) {
                    actionBar.setSubtitle(null);
                } else {
                    actionBar.setSubtitle(" " + subtitle);
                }
            }
        } else {
            final android.app.ActionBar actionBar = activity.getActionBar();
            if (FileUtils.isEmpty(title)) {
                resetActionBar(activity);
            } else {
                actionBar.setIcon(android.R.color.transparent);
                actionBar.setDisplayOptions(
                        ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP
                                | ActionBar.DISPLAY_SHOW_HOME);
                actionBar.setTitle(" " + title);
                if (FileUtils.isEmpty(subtitle)) {
                    actionBar.setSubtitle(null);
                } else {
                    actionBar.setSubtitle(" " + subtitle);
                }
            }
        }
    }
    
    /**
     * Reuses the control already in the custom view. It inflates R.layout.pathview only when the
     * custom view is absent or lacks the control, so repeated calls return the same control
     * instance.
     */
    private static PathViewControl getPathViewControl(final ActionBar bar) {
        // Initialize a new action bar view if there is another control in it.
        if (
                bar.getCustomView() == null ||
                bar.getCustomView().findViewById(R.id.mainViewPathControl) == null) {
            bar.setCustomView(R.layout.pathview);
        }
        
        return (PathViewControl) bar.getCustomView().findViewById(R.id.mainViewPathControl);
    }
    
    /**
     * Same lookup for the platform ActionBar type.
     */
    private static PathViewControl getPathViewControl(final android.app.ActionBar bar) {
        // Initialize a new action bar view if there is another control in it.
        if (
                bar.getCustomView() == null ||
                bar.getCustomView().findViewById(R.id.mainViewPathControl) == null) {
            bar.setCustomView(R.layout.pathview);
        }
        
        return (PathViewControl) bar.getCustomView().findViewById(R.id.mainViewPathControl);
    }
}
