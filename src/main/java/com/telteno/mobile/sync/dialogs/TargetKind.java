/*
 * Enum with four constants that distinguish kinds of target.
 */
package com.telteno.mobile.sync.dialogs;

public enum TargetKind
{
    FOLDER,
    COLLECTION,
    ADD_TO_COLLECTION,
    GROUPSPACE
}
