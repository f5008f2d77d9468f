/*
 * Keeps the cache directory's file system from filling up. Callers report bytes written through
 * consume. Once the budget in bytesRemaining is used up, a HarvestTask runs computeEviction, which
 * deletes cache files when free space is at or below 10 percent and returns the next byte budget.
 * The scavenging flag is set here and cleared by HarvestTask, so no second harvest starts while
 * one is running.
 */
package com.telteno.mobile.sync.thumbnail;

import android.os.StatFs;

import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.Arrays;

public final class CacheJanitor
{
    /**
     * The minimum number of bytes to consume before the next harvest, 1 MB.
     */
    static final long consumeLimit = 1024 * 1024;

    /**
     * Margin of free blocks, if less.
     */
    private static final double marginOfFree = 0.1f;

    private static final String logTag = "ThumbnailCacheJanitor";

    final File cacheDir;

    /**
     * Bytes that may still be written before the next harvest; it starts at 0 and may go negative
     * until HarvestTask replaces it with the computed budget.
     */
    long bytesRemaining;

    /**
     * True from the moment consume starts a HarvestTask until that task's onPostExecute resets it,
     * so overdrafts in between do not start another.
     */
    boolean scavenging;

    /**
     * Creates a cache harvester.
     *
     * @param cacheDir
     */
    public CacheJanitor(final File cacheDir)
    {
        this.cacheDir = cacheDir;
    }

    /**
     * Removes the given bits from reserve of bytes left
     * to consume.
     *
     * @param bytes
     */
    public final void consume(final long bytes)
    {
        // A new janitor holds 0, so the first consume call starts a harvest at once, even
        // consume(0).
        bytesRemaining -= bytes;

        // consumed more than what we promised.
        // start a scavenger.
        if (bytesRemaining <= 0 && !scavenging)
        {
            Logger.logDebug(logTag, "downloaded enough, starting harvester. " + bytesRemaining);
            scavenging = true;
            new HarvestTask(this).executeCompat(new Long[]{0L});
        }
    }

    /**
     * Returns the # of bytes to consume before re-initiating a scavenger.
     */
    static long computeEviction(File cacheDir)
    {
        long evicted = 0;
        long bytesAvailable = 0;
        long bytesTotal = 0;

        // check fs size.
        try
        {
            final String cacheDirPath = cacheDir.getAbsolutePath();
            // StatFs throws IllegalArgumentException for a bad path; both sizes then stay 0 and
            // the result falls back to consumeLimit.
            StatFs stat = new StatFs(cacheDirPath);
            long blockSize = stat.getBlockSize();
            bytesAvailable = stat.getAvailableBlocks() * blockSize;
            bytesTotal = stat.getBlockCount() * blockSize;
        }
        catch (IllegalArgumentException e)
        {
            Logger.logError(logTag, "path not found");
        }

        Logger.logDebug(logTag, "bytes free : " + bytesAvailable);
        Logger.logDebug(logTag, "bytes total: " + bytesTotal);

        if (bytesAvailable > 0 && bytesTotal > 0)
        {
            // compute the % of bytes free.
            double availableRatio = (double) bytesAvailable / bytesTotal;

            Logger.logDebug(logTag, "fill ratio : " + availableRatio);
            Logger.logDebug(logTag, "min ratio  : " + marginOfFree);

            // Example: 10,000 MB total gives a 1,000 MB margin; with 500 MB free, the ratio 0.05
            // is at or below 0.1, so evictOldest is asked to free 500 MB.
            final long minBytesFree = (long) (marginOfFree * bytesTotal);

            if (availableRatio <= marginOfFree)
            {
                // free up to the minimum free margin.
                final long bytesToFree = minBytesFree - bytesAvailable;
                Logger.logDebug(logTag, "bytes to free: " + bytesToFree);

                if (bytesToFree > 0)
                {
                    evicted = evictOldest(cacheDir, bytesToFree);
                }
            }

            // The budget is the margin minus what was deleted, so freeing 520 MB in that example
            // leaves 480 MB. Above the margin nothing is deleted, and the budget is the whole
            // 1,000 MB.
            evicted = minBytesFree - evicted;
        }
        else
        {
            Logger.logError(logTag, "cache dir not found");
        }

        // The 1 MB floor keeps the budget positive when deletions exceed the margin or the file
        // system could not be read.
        return Math.max(consumeLimit, evicted);
    }

    /**
     * Deletes plain files in the order the comparator gives until at least bytesToFree bytes are
     * freed, then returns the freed total. The last deletion can overshoot the goal by up to one
     * file's length.
     */
    private static long evictOldest(final File cacheDir, final long bytesToFree)
    {
        long harvestedBytes = 0;

        final File[] filesToHarvest = cacheDir.listFiles();

        if (filesToHarvest != null && filesToHarvest.length != 0)
        {
            long totalCache = 0;
            for (final File f : filesToHarvest)
            {
                if (f.isFile())
                {
                    totalCache += f.length();
                }
            }
            Logger.logDebug(logTag, "Total cache count: " + filesToHarvest.length + ", size: " + totalCache);

            // sort by modified time.
            Arrays.sort(filesToHarvest, new LastModifiedComparator());

            // delete enough to match the freeSpaceGoal.
            for (final File f : filesToHarvest)
            {
                if (harvestedBytes >= bytesToFree)
                {
                    break;
                }

                // remove files, not dirs.
                if (f.isFile())
                {
                    final long len = f.length();
                    Logger.logVerbose(logTag, "delete: " + f.getName() + ", size: " + len);
                    boolean deleted = f.delete();
                    if (deleted)
                    {
                        // Only confirmed deletions count; a file that cannot be deleted is skipped
                        // and the loop moves on.
                        harvestedBytes += len;
                    }
                }
            }

            Logger.logDebug(logTag, "bytes freed  : " + harvestedBytes);
        }
        else
        {
            Logger.logWarn(logTag, "cache is empty");
        }

        return harvestedBytes;
    }
}
