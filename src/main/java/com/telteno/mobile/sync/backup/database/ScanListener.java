package com.telteno.mobile.sync.backup.database;

/**
 * Optional listener attached to a scan task.
 */
public interface ScanListener {
}// end of ScanListener
