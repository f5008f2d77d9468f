/*
 * Notified when the subscription nag dialog closes or its purchase flow completes.
 */
package com.telteno.mobile.sync.dialogs;

public interface NagActionListener
{
    void onAction();
}
