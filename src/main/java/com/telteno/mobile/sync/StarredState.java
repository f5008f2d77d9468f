/*
 * Four star states: not starred, starred, and a pending transition into each.
 */
package com.telteno.mobile.sync;

public enum StarredState {
    NotStarred,
    StarringPending,
    Starred,
    UnStarringPending
}
