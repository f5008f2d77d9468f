/*
 * States a DownloadCallback moves through: UNINIT until its result arrives, then COMPLETED.
 */
package com.telteno.mobile.sync.util;

enum DownloadState {
    UNINIT,
    COMPLETED
}
