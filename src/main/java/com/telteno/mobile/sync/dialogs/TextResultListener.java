/*
 * Receives the name the user entered once the creation dialog has accepted it.
 */
package com.telteno.mobile.sync.dialogs;

public interface TextResultListener
{
    void onTextChosen(String name);
}
