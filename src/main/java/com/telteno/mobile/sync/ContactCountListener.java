/*
 * Receives a contact count and shows it as the summary of the contacts preference on the
 * auto-backup screen.
 */
package com.telteno.mobile.sync;

import android.app.Activity;

import com.telteno.mobile.sync.util.Logger;

final class ContactCountListener implements com.telteno.mobile.sync.backup.contacts.ContactCountListener {
        final AutoBackupPreferenceActivity owner;

        ContactCountListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final void onCountReady(int count) {
            final Activity activity = owner.getActivity();

            // The count may arrive after the screen has detached; with no activity, strings cannot
            // be loaded and the result is dropped.
            if (activity != null) {
                Logger.logDebug(AutoBackupPreferenceActivity.tag, "contacts: " + count);
                String summary;
                // Exactly one uses its own singular string; zero and larger counts use the
                // numbered label, for example 5 contacts.
                if (count == 1) {
                    summary = activity.getString(R.string.ONE_CONTACT_LABEL);
                } else {
                    summary = String.format(activity.getString(
                                    R.string.NUMBER_OF_CONTACTS_LABEL, count));
                }
                owner.contactsPreference.setSummary(summary);
            }
        }
    }
