package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Provides a thumbnail cache implementation.
 */
public class ThumbnailCache
{
    /**
     * Static in-memory bitmap cache shared by all instances, holding 100 entries.
     */
    private static final LruCache memoryCache = new LruCache(100);

    private final File cacheDir;

    private final ThumbnailRetriever scheduler;

    /**
     * Per-instance table from hash key to MediaCacheEntry with room for 1024 entries; evicted
     * entries are rebuilt from disk on demand.
     */
    private final LruCache cacheEntries = new LruCache(1024);

    private final CacheJanitor janitor;

    /**
     * Ctor.
     */
    public ThumbnailCache(final File cacheDir, final LoginRequestManager loginManager)
    {
        this.cacheDir = cacheDir;
        ThumbnailCache2.ensureDirectory(this.cacheDir);

        // create the request handler.
        scheduler = new ThumbnailRetriever(this, loginManager);

        // create and associate a cache janitor.
        janitor = new CacheJanitor(cacheDir);
        // Consuming 0 bytes with a zero reserve starts the first harvest at once and sets the next
        // threshold.
        janitor.consume(0);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Download callbacks.
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Called when downloaded completed / failed.
     */
    public final void onDownloadComplete(final ContentMedia media, final ThumbnailSpec spec, final File file, final boolean success, final Set callbacks)
    {
        if(success)
        {
            final long bytesRead = file.length();
            janitor.consume(bytesRead);

            final MediaCacheEntry entry = getEntry(media);
            // A null spec records the file as the original, with MAX_VALUE as both sides.
            entry.addEntry(spec, media.versionId, System.currentTimeMillis());

            // decode.
            Logger.logDebug("ThumbnailCache", "start decoding when retrieval complete");

            final ThumbnailLoadTask decoder = new ThumbnailLoadTask(callbacks, media, file, true);
            decoder.executeCompat(new Void[0]);
        }
        else
        {
            file.delete();
            final Iterator cbIter = callbacks.iterator();
            while(cbIter.hasNext())
            {
                final ThumbnailCallback cb = (ThumbnailCallback) cbIter.next();
                cb.onLoaded(media, null, false);
            }
        }
    }

    /**
     * Cancels the request with the given id, unless the id is -1.
     */
    public final void onEvicted(Object requestId)
    {
        final long id = (Long) requestId;
        // -1 marks a fetch that was served from disk, so there is no request to cancel.
        if(id != -1)
        {
            scheduler.cancel(id);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // API.
    //-----------------------------------------------------------------------------------------------------------------


    /**
     * Loads an image from cache (in memory or from the file / remote).
     *
     * @param media          The file content object.
     * @param minSide        The wanted shortest side, used to pick the closest cached size.
     *                       Integer.MAX_VALUE requests the original of an image.
     * @param callback
     */
    public void load(final ContentMedia media, final int minSide, final ThumbnailCallback callback)
    {
        // From here on, fromRemote selects EXIF-aware sampled decoding. It stays true only when
        // the original preview is missing or when the exact thumbnail is found.
        boolean fromRemote = true;

        final String name = media.hashKey;
        File cachedFile = null;
        final MediaCacheEntry entry = getEntry(media);

        final boolean scheduleRetrieval;
        final ThumbnailSpec spec;
        // The original is requested only for images with minSide equal to Integer.MAX_VALUE; other
        // types fall through to the thumbnail path.
        if (minSide == Integer.MAX_VALUE && media.type == ContentType.MEDIA_IMAGE)
        {
            // request original.
            cachedFile = entry.findOriginal(media.versionId);

            // original is here, decode.
            if (cachedFile != null)
            {
                final ThumbnailLoadTask decoder = new ThumbnailLoadTask(callback, media, cachedFile, true);
                decoder.executeCompat(new Void[0]);

                return;
            }

            // go with preview but request an original asynchronously.
            final String cacheKey = ThumbnailCache2.buildCacheKey(name, media.versionId, Integer.MAX_VALUE, Integer.MAX_VALUE);
            scheduler.requestThumbnail(media, null, buildUri(cacheKey), callback);

            spec = media.getPreview();

            // The original is already being fetched, so a missing preview is not requested as
            // well.
            scheduleRetrieval = false;
        }
        else
        {
            spec = media.getThumbnail();

            scheduleRetrieval = true;
        }

        if (spec != null)
        {
            cachedFile = entry.getFile(spec, media.versionId);

            if (cachedFile != null)
            {
                // A cached preview, shown while the original downloads, is decoded without EXIF
                // handling.
                if (minSide == Integer.MAX_VALUE)
                {
                    fromRemote = false;
                }
            }
            else
            {
                // use the closest cached size, fetch the given spec asynchronously if needed.
                cachedFile = entry.findBest(minSide, media.versionId);

                if (scheduleRetrieval)
                {
                    final String cacheKey = ThumbnailCache2.buildCacheKey(name, media.versionId, spec.getWidth(), spec.getHeight());
                    scheduler.requestThumbnail(media, spec, buildUri(cacheKey), callback);
                }

                fromRemote = false;
            }
        }
        else
        {
            // With no spec cachedFile stays null, so the callback receives a null bitmap.
            fromRemote = false;
        }

        // read & decode.
        final ThumbnailLoadTask decoder = new ThumbnailLoadTask(callback, media, cachedFile, fromRemote);
        decoder.executeCompat(new Void[0]);
    }

    /**
     * Loads an image from the cached file, optionally requesting it when not cached. Picture will be
     * rotated according to the orientation tags.
     *
     * @param media    - The file content object.
     * @param spec     - the spec of the image.
     * @param callback - the callback.
     * @return the bitmap if loaded from cache.
     */
    public Bitmap loadCached(final ContentMedia media, ThumbnailSpec spec, final ThumbnailCallback callback, boolean fetchIfNotInCache)
    {
        Bitmap bitmap = null;

        final MediaCacheEntry entry = getEntry(media);

        if (spec != null)
        {
            final File cachedFile = entry.getFile(spec, media.versionId);

            if (cachedFile != null)
            {
                bitmap = ThumbnailLoadTask.decodeWithExif(cachedFile, ThumbnailSize.HIGH);
            }
            else if (fetchIfNotInCache)
            {
                if (OfflineState.isOffline())
                {
                    Logger.logDebug("ThumbnailCache", "Offline.");
                }
                else
                {
                    // try to fetch the image.
                    String cacheKey = ThumbnailCache2.buildCacheKey(media.hashKey, media.versionId, spec.getWidth(), spec.getHeight());
                    scheduler.requestThumbnail(media, spec, buildUri(cacheKey), callback);
                }
            }
        }

        return bitmap;
    }

    /**
     * Fetch media from remote server. If callback is null, no callback is wanted.
     *
     * @param media
     * @param spec
     * @param callback
     * @return task id, -1 if the media is already cached, or null
     */
    public final Object fetch(final ContentMedia media, ThumbnailSpec spec, final ThumbnailCallback callback)
    {
        Object obj = null;
        final MediaCacheEntry entry = getEntry(media);

        if (spec != null)
        {
            final File cachedFile = entry.getFile(spec, media.versionId);
            if (cachedFile != null)
            {
                try
                {
                    // decode.
                    final ThumbnailLoadTask decoder = new ThumbnailLoadTask(callback, media, cachedFile, true);
                    decoder.executeCompat(new Void[0]);
                }
                catch (RejectedExecutionException e)
                {
                    if (callback != null)
                    {
                        Logger.logError("ThumbnailCache", "Got rejected.");
                        callback.onError(media);
                    }
                }
                // -1L is set even if the decode was rejected, which matches onEvicted skipping -1.
                obj = -1L;
            }
            else if (OfflineState.isOffline())
            {
                Logger.logDebug("ThumbnailCache", "Offline.");
            }
            else
            {
                // fetch from server.
                String cacheKey = ThumbnailCache2.buildCacheKey(media.hashKey, media.versionId, spec.getWidth(), spec.getHeight());

                obj = scheduler.requestThumbnail(media, spec, buildUri(cacheKey), callback);
            }
        }

        return obj;
    }

    /**
     * Return an image from memory cache which should have been stored there.
     *
     * @return The bitmap object.
     */
    public static Bitmap getCachedBitmap(final ContentMedia file)
    {
        Bitmap image = null;

        // Looks up by the preview's size key. A hit needs a bitmap stored under that same key.
        final ThumbnailSpec spec = file.preview;
        if (spec != null)
        {
            final String cacheKey = ThumbnailCache2.buildCacheKey(file.hashKey, file.versionId, spec.getWidth(), spec.getHeight());
            image = (Bitmap) memoryCache.get(cacheKey);
        }

        return image;
    }

    /**
     * Returns a file object for the media. The file is located in the cache directory, in a folder
     * named after the content type, and named from the hash key of the media.
     *
     * @param media - The metadata only requested media.
     * @return Handle to file.
     */
    public File getFile(final ContentMedia media)
    {
        final ContentType type = media.type;
        // The directory name comes from the ContentType's toString; mkdirs ignores a directory
        // that already exists.
        File typeDir = new File(cacheDir + File.separator + type);
        typeDir.mkdirs();

        final String sha = media.hashKey;
        final String filename = sha + "." + media.owner;

        return new File(typeDir, filename);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Cache management.
    //-----------------------------------------------------------------------------------------------------------------

    public final void clear()
    {
        // cache directory
        for (ContentType type : ContentType.values())
        {
            File dir = new File(cacheDir.toString() + File.separator + type);
            if (dir.exists())
            {
                File[] files = dir.listFiles();
                // listFiles returns null if the listing fails, which makes this loop throw.
                for (File f : files)
                {
                    f.delete();
                }
            }
        }

        // cache files.
        clearFiles();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Private helpers.
    //-----------------------------------------------------------------------------------------------------------------

    private Uri buildUri(final String fileName)
    {
        return Uri.parse(cacheDir.getAbsolutePath()).buildUpon().appendPath(fileName).build();
    }

    private MediaCacheEntry getEntry(final ContentMedia forMedia)
    {
        final String hashKey = forMedia.hashKey;
        MediaCacheEntry entry = (MediaCacheEntry) cacheEntries.get(hashKey);

        // no cache entry, create with reference to the image file.
        if (entry == null)
        {
            entry = new MediaCacheEntry(hashKey, cacheDir);
            cacheEntries.put(hashKey, entry);
        }

        return entry;
    }

    /**
     * Drops the in-memory entries first so no stale keys point at the deleted files. Only direct
     * children are deleted; the type directories, emptied by clear, are left in place.
     */
    private void clearFiles()
    {
        cacheEntries.evictAll();

        File[] files = cacheDir.listFiles();
        for (File f : files)
        {
            f.delete();
        }
    }

    /**
     * Puts a bitmap to the memory cache.
     */
    public static void putBitmap(final String name, final Bitmap bm)
    {
        memoryCache.put(name, bm);
    }

}
