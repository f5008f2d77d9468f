package com.telteno.mobile.sync;

/** Various sources of actions that might fail. */
public enum ErrorSource {
    /**
     * Passed to getErrorMessage to choose the wording for error codes whose meaning depends on the
     * source.
     */
    CONTACT,
    DEVICE,
    FILE,
    SHARE,
    SMS,
    COLLECTIONS,
    COLLABORATIONS;
}
