/*
 * Click handler that opens the settings preference screen from the fragment's current activity,
 * passing null as the second argument to SettingsPreferenceActivity.start.
 */
package com.telteno.mobile.sync.messages;

import android.view.View;

import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;

final class SettingsClickListener implements View.OnClickListener {
    final MessagesFragment fragment;

    SettingsClickListener(MessagesFragment outerInstance) {
        fragment = outerInstance;
    }

    @Override
    public final void onClick(View view) {
        SettingsPreferenceActivity.start(fragment.getActivity(), null);
    }
}
