/*
 * Forwards a tap on a view to the preference's own click listener, so the tap acts as a preference
 * click; it does nothing when no listener is set.
 */
package com.telteno.mobile.sync.util;

import android.view.View;

/**
 * Handles the button tap events.
 */
final class ButtonPreferenceClickListener implements View.OnClickListener {
    final ButtonPreference preference;

    ButtonPreferenceClickListener(final ButtonPreference pref) {
        this.preference = pref;
    }

    @Override
    public final void onClick(final View v) {
        if (preference.getOnPreferenceClickListener() != null) {
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        }
    }
}
