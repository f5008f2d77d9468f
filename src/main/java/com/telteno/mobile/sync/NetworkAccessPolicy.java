/*
 * Three network access states: allowed, or blocked because radio or roaming is disabled.
 */
package com.telteno.mobile.sync;

public enum NetworkAccessPolicy {
    ALLOW,
    RADIO_DISABLED,
    ROAMING_DISABLED
}
