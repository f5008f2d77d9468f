/*
 * Listens for changes to a settings preference and, on each change, sends an offline-state update
 * broadcast through the application context. The broadcast carries no extras. The listener returns
 * true, so the preference accepts and stores the new value.
 */
package com.telteno.mobile.sync.preference;

import android.content.Intent;
import android.preference.Preference;

import com.telteno.mobile.sync.SyncApplication;

// Broadcasts an offline state update whenever the preference changes
final class OfflineStateListener implements Preference.OnPreferenceChangeListener {
  final SettingsPreferenceFragment caller;

  OfflineStateListener(SettingsPreferenceFragment settingsPreferenceFragment)
  {
     caller = settingsPreferenceFragment;
  }
  @Override
  public final boolean onPreferenceChange(Preference preference, Object o)
  {
     Intent intent = new Intent("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_UPDATE_STATE");
     SyncApplication.getAppContext().sendBroadcast(intent);
     return true;
  }
}
