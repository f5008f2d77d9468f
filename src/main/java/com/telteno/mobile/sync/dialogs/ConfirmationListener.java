package com.telteno.mobile.sync.dialogs;

/**
 * Receives the user's yes or no answer from a confirmation dialog.
 */
public interface ConfirmationListener
{
    /**
     * Fires when the confirmation dialog completes.
     *
     * @param accepted boolean representing the user's choice
     */
    void onConfirmed(boolean accepted);
}
