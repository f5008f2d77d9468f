package com.telteno.mobile.sync.dialogs;

/**
 * Receives the package name of the share target the user picked.
 */
public interface ShareTargetListener
{
    /**
     * Chosen share target.
     *
     * @param pkgName the pkg name of the share target selected by the user,
     *                or <tt>null</tt>, if the user hasn't selected a share target
     */
    void onTargetChosen(String pkgName);
}
