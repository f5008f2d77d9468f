/*
 * Receives the section count after a build, and later a readiness signal.
 */
package com.telteno.mobile.sync.groupedgrid;

public interface GroupListener {
    void onGroupsUpdated(int groups);
    void onGroupsReady();
}
