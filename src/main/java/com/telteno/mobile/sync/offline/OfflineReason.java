/*
 * Why the app went offline; OfflineState stores it and uses it to choose the notification title.
 */
package com.telteno.mobile.sync.offline;

public enum OfflineReason {
    NO_REASON,
    NETWORK_NOT_AVAILABLE,
    WIFI_NOT_AVAILABLE,
    CONNECTION_WHILE_ROAMING_NOT_ALLOWED
}
