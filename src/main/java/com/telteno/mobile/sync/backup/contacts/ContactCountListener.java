/*
 * Receives the number of distinct, non-deleted raw contacts counted by ContactCountTask.
 */
package com.telteno.mobile.sync.backup.contacts;

public interface ContactCountListener {
    void onCountReady(int count);
}
