package com.telteno.mobile.sync.offline;

import android.graphics.Bitmap;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.thumbnail.ThumbnailCallback;
import com.telteno.mobile.sync.thumbnail.ThumbnailLoadTask;

import java.io.File;

/**
 * ThumbnailCache which reads files and thumbnails from the offline folder
 * when they are available there.
 */
public final class OfflineThumbnailCache extends ThumbnailCache {
    /**
     * getOfflineFile is static, so this instance only serves as a way to reach it.
     */
    private final OfflinePaths offlinePaths = new OfflinePaths();

    /**
     * Create OfflineThumbnailCache and OfflinePaths helper class.
     */
    public OfflineThumbnailCache(File folder, LoginRequestManager manager) {
        super(folder, manager);
    }

    /**
     * Returns the offline file of the content if it exists, otherwise the
     * file from the ordinary ThumbnailCache.
     * 
     * @see ThumbnailCache#getFile(ContentMedia)
     */
    @Override
    public final File getFile(ContentMedia pMedia)
    {
        // The offline copy is preferred whenever it exists on disk, online or offline.
        File file = offlinePaths.getOfflineFile(pMedia);
        if (!file.exists()) {
            file = super.getFile(pMedia);
        }
        return file;
    }

    /** Loads the large thumbnail from the offline folder when offline, otherwise
     * as the ordinary ThumbnailCache does.
     */
    @Override
    public final void load(final ContentMedia pMedia, int pId, final ThumbnailCallback pCapsule) {
        // Only folder-like media use the offline thumbnail while offline; other media fall back to
        // the base cache.
        if (OfflineState.isOffline()) {
            // Load thumbnail cached for offline content
            if (pMedia.isFolderLike()) {
                File file = null;

                if (pMedia.thumbnail != null) {
                    String directory = OfflineState.getMediaPath(pMedia);
                    // Folder path plus the spec key; the same naming that saveThumbnail uses.
                    file = new File(directory + File.separator + pMedia.thumbnail.toKey());
                }
                
                // A null file is passed on when there is no thumbnail spec; the load task receives
                // it as given.
                ThumbnailLoadTask task = new ThumbnailLoadTask(pCapsule, pMedia, file, false);
                task.executeCompat(new Void[0]);
            } else {
                super.load(pMedia, pId, pCapsule);
            }
        } else {
            super.load(pMedia, pId, pCapsule);
        }
    }
    
    /** Returns the small thumbnail from the offline folder when offline, otherwise
     * as the ordinary ThumbnailCache does.
     *
     * @param pMedia
     *            Metadata information about the thumbnail.
     * @param pSpec
     *            Thumbnail specification to fetch.
     * @param pCallback
     *            Callback for a deferred load.
     * @param pRequiredExactSize
     *            Whether the exact size is required.
     * @return The thumbnail, or null if it is not available synchronously.
     * @see ThumbnailCache#loadCached(ContentMedia, ThumbnailSpec, ThumbnailCallback, boolean)
     */
    @Override
    public final Bitmap loadCached(final ContentMedia pMedia, final ThumbnailSpec pSpec, final ThumbnailCallback pCallback, boolean pRequiredExactSize)
    {
        Bitmap bitmap = null;
        if (OfflineState.isOffline()) {

            // Load thumbnail cached for offline content
            if (pMedia.isFolderLike()) {

                // Reads the preview spec, not pSpec, so every request returns the small thumbnail
                // while offline.
                File thumbFile = null;
                if (pMedia.preview != null) {

                    final String dir = OfflineState.getMediaPath(pMedia);
                    thumbFile = new File(dir + File.separator + pMedia.preview.toKey());
                }

                if (thumbFile != null) {
                    // Decoded synchronously and returned without calling back pCallback.
                    bitmap = ThumbnailLoadTask.decodeFile(thumbFile);
                }
            } else {
                bitmap = super.loadCached(pMedia, pSpec, pCallback, pRequiredExactSize);
            }
        } else {
            bitmap = super.loadCached(pMedia, pSpec, pCallback, pRequiredExactSize);
        }
        return bitmap;
    }

}
