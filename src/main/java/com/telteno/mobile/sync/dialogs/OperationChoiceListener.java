/*
 * Receives the id of the operation picked in the selection dialog.
 */
package com.telteno.mobile.sync.dialogs;

public interface OperationChoiceListener
{
    void onOperationSelected(int id);
}
