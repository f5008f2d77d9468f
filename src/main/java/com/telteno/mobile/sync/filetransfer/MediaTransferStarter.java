/*
 * Receives the outcome of a download URL lookup and starts a FileDownloadTask for the media, using
 * the stored target URI, name and overwrite flag.
 */
package com.telteno.mobile.sync.filetransfer;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.contentops.DownloadUrlListener;

final class MediaTransferStarter implements DownloadUrlListener
{
    final FileTransferService service;

    final Uri uri;

    final String name;

    final boolean overwrite;

    MediaTransferStarter(FileTransferService service, Uri uri, String name,
            boolean overwrite)
    {
        this.service = service;
        this.uri = uri;
        this.name = name;
        this.overwrite = overwrite;
    }

    @Override
    public final void onDownloadUrlReady(ContentMedia media)
    {
        FileDownloadTask task = new FileDownloadTask(media, uri, name, false, overwrite);
        service.startDownload(task);
    }

    /**
     * A failed lookup starts the same download as a successful one, with identical arguments.
     */
    @Override
    public final void onDownloadUrlFailed(ContentMedia media)
    {
        FileDownloadTask task = new FileDownloadTask(media, uri, name, false, overwrite);
        service.startDownload(task);
    }
}
