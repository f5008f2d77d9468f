/*
 * Opens the settings screen from the not-backed-up notice, which refresh shows while contact auto
 * upload is off, passing null as the second argument.
 */
package com.telteno.mobile.sync.contacts;

import android.view.View;

import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;

final class SettingsClickListener implements View.OnClickListener {
    final ContactsFragment owner;

    SettingsClickListener(final ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        SettingsPreferenceActivity.start(owner.getActivity(), null);
    }
}
