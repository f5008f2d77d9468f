/*
 * Opens the license screen when the about page's license preference is clicked.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.preference.Preference;

final class LicenseLinkClickListener implements Preference.OnPreferenceClickListener {
        final AboutPreferenceActivity activity;

        LicenseLinkClickListener(AboutPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // The host activity is the intent's context; returning true marks the click as
            // handled.
            activity.startActivity(new Intent(activity.getActivity(),
                        LicenseViewActivity.class));
            return true;
        }
    }
