/*
 * Adapts a cast-library callback base class: its one overridden method hands the received app name
 * and activity to ActionBarHelper to show as the action bar title.
 */
package com.telteno.mobile.sync.cast.casting;

import android.app.Activity;

import com.telteno.mobile.sync.actionbar.ActionBarHelper;

final class ActionBarCastCallbacks extends com.google.sample.castcompanionlibrary.a.a {
    final ChromecastManager manager;

    ActionBarCastCallbacks(ChromecastManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(String appName, Activity activity) {
        ActionBarHelper.showTitle(appName, activity);
    }
}
