/*
 * Keeps the DeviceFolder delivered through ResultCallback so that a DeviceDownloader can poll for
 * it. state stays UNINIT until onResult stores the folder and switches to COMPLETED; after that,
 * getResult returns the folder, which may be null.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;

final class DownloadCallback implements ResultCallback {
    final DeviceDownloader downloader;
    private DownloadState state;
    private DeviceFolder result;

    private DownloadCallback(DeviceDownloader downloader)
    {
        this.downloader = downloader;
        state = DownloadState.UNINIT;
        result = null;
    }

    DownloadCallback(DeviceDownloader downloader, byte b) {
        this(downloader);
    }

    public final DownloadState getState() {
        return state;
    }

    public final DeviceFolder getResult() {
        return result;
    }

    @Override
    public final void onResult(DeviceFolder res) {
        result = res;
        state = DownloadState.COMPLETED;
    }
}
