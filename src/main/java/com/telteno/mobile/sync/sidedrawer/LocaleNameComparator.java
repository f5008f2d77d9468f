/*
 * Orders device folders by name, ignoring case, by lowercasing both names with the app's resource
 * locale; the adapter sorts its folder list with it.
 */
package com.telteno.mobile.sync.sidedrawer;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.SyncApplication;

import java.util.Comparator;
import java.util.Locale;

final class LocaleNameComparator implements Comparator {
  private final Locale locale;
  
  LocaleNameComparator(final SideDrawerAdapter owner) {
    this.owner = owner;
    locale = SyncApplication.getResourceLocale();
  }

  @Override
  public final int compare(Object o1, Object o2) {
    final DeviceFolder folder1 = (DeviceFolder)o1;
    final DeviceFolder folder2 = (DeviceFolder)o2;
    // Both arguments must be DeviceFolder instances, or the casts throw. For example, "beta"
    // versus "Alpha" compares "alpha" and "beta".
    return folder1.getName().toLowerCase(locale).compareTo(folder2.getName().toLowerCase(locale));
  }

  final SideDrawerAdapter owner;
}
