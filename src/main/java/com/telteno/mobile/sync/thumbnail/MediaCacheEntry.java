/*
 * Tracks which sizes and versions of one media item are cached as files in a shared directory.
 * Each file is named by ThumbnailCache2.buildCacheKey from the media name, version, width and
 * height. getFile answers exact-spec lookups and adopts matching files it finds on disk.
 * findOriginal looks for the original, recorded with both sides Integer.MAX_VALUE. findBest picks
 * the closest recorded size for a version.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ThumbnailSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the cached entry for a media item.
 */
public final class MediaCacheEntry
{
    /**
     * addEntry appends without a duplicate check, so one key can appear more than once; the exact
     * lookups take the first match.
     */
    private final List<CacheKey> entries = new ArrayList<CacheKey>();

    private final String mediaName;

    private transient File dir;

    public MediaCacheEntry(final String mediaName, final File cacheDir)
    {
        this.mediaName = mediaName;
        dir = cacheDir;
    }

    public final void addEntry(final ThumbnailSpec spec, final long version, final long modified)
    {
        // A null spec records the original, with width and height Integer.MAX_VALUE, the same
        // marker findOriginal checks and the original's cache key uses.
        final CacheKey entry = spec == null ? new CacheKey(Integer.MAX_VALUE, version, Integer.MAX_VALUE, modified)
                : new CacheKey(spec.getWidth(), version, spec.getHeight(), modified);
        entries.add(entry);
    }

    private void removeEntry(final CacheKey entry)
    {
        entries.remove(entry);
    }

    /**
     * Returns the entry of the given version whose shorter side is closest to sideSize, with ties
     * going to the later entry. Entries of other versions are skipped, the file's existence is not
     * checked, and null comes back when no entry has the version. Example: sideSize 300 with
     * 256x256 and 512x384 picks 256x256, a distance of 44 against 84.
     */
    public final File findBest(final int sideSize, final long version)
    {
        CacheKey bestKey = null;

        for (final CacheKey it2 : entries)
        {
            if (bestKey == null)
            {
                if (version == it2.getVersion())
                {
                    bestKey = it2;
                }
                continue;
            }

            final int oldW = bestKey.getWidth();
            final int oldH = bestKey.getHeight();
            final int newW = it2.getWidth();
            final int newH = it2.getHeight();

            final int oldMin = Math.min(oldH, oldW);
            final int newMin = Math.min(newH, newW);

            final boolean endsInVersion1 = bestKey.getVersion() == version;
            final boolean endsInVersion2 = it2.getVersion() == version;

            if (endsInVersion1 && !endsInVersion2)
            {
                continue;
            }

            if (endsInVersion2 && !endsInVersion1)
            {
                bestKey = it2;
                continue;
            }

            if (!endsInVersion1)
            {
                bestKey = null;
                continue;
            }

            // An original's shorter side is Integer.MAX_VALUE, so it wins only when sideSize is
            // that large or no closer entry of the version exists.
            final int delta1 = Math.abs(sideSize - oldMin);
            final int delta2 = Math.abs(sideSize - newMin);

            if (delta1 >= delta2)
            {
                bestKey = it2;
            }
        }

        final File toReturn = (bestKey == null) ? null : fileFor(bestKey);

        return toReturn;
    }

    /**
     * Returns the original's file for the version; if that file is gone, the entry is dropped and
     * null is returned.
     */
    public final File findOriginal(final long version)
    {
        CacheKey originalKey = null;

        for (final CacheKey it : entries)
        {
            if (Integer.MAX_VALUE == it.getWidth() && Integer.MAX_VALUE == it.getHeight() && version == it.getVersion())
            {
                originalKey = it;
                break;
            }
        }

        File originalFile = null;
        if (originalKey != null)
        {
            originalFile = fileFor(originalKey);
            if (!originalFile.exists())
            {
                removeEntry(originalKey);
                originalFile = null;
            }
        }

        return originalFile;
    }

    /**
     * With a recorded matching key, the file is returned only if it exists. Without one, the name
     * such a key would give is probed on disk. A null spec always takes the probing path and looks
     * for the original's name.
     */
    public final File getFile(final ThumbnailSpec spec, final long version)
    {
        CacheKey candidate = null;

        if (spec != null)
        {
            // locate from existing cache entries.
            for (final CacheKey it : entries)
            {
                if (spec.getWidth() == it.getWidth() && spec.getHeight() == it.getHeight() && version == it.getVersion())
                {
                    candidate = it;
                    break;
                }
            }
        }

        File toReturn = null;

        // cache hit.
        if (candidate != null)
        {
            toReturn = fileFor(candidate);
            // no file for the entry, remove it from the table.
            if (toReturn == null)
            {
                removeEntry(candidate);
            }
            // cache hit but the file is missing.
            else if (!toReturn.exists())
            {
                // The entry stays, so later calls for this spec keep returning null instead of
                // probing the disk again.
                toReturn = null;
            }
        }
        // no proper cache entry was found, check if there is a file anyway.
        else
        {
            // generate file name and file handle and check if it exists.
            final String fileName = ThumbnailCache2.buildCacheKey(mediaName, version,
                    spec == null ? Integer.MAX_VALUE : spec.getWidth(), spec == null ? Integer.MAX_VALUE : spec.getHeight());
            final File file = new File(dir, fileName);

            // length is 0 both for a missing file and an empty one, so neither is adopted.
            if (file.length() > 0)
            {
                // update cache entry
                addEntry(spec, version, file.lastModified());
                toReturn = file;
            }
        }

        return toReturn;
    }

    /**
     * Never returns null; the File is only a path and may not exist.
     */
    private File fileFor(final CacheKey key)
    {
        final String fileName = ThumbnailCache2.buildCacheKey(mediaName, key.getVersion(), key.getWidth(), key.getHeight());
        return new File(dir, fileName);
    }
}
