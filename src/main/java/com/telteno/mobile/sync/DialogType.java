/*
 * Enumerates five dialog kinds by button count and content.
 */
package com.telteno.mobile.sync;

public enum DialogType {
    ONE_BUTTON_DLG,
    TWO_BUTTON_DLG,
    ONE_BUTTON_EDIT_TXT_DLG,
    PROGRESS_DLG,
    SPINNER_DLG
}
