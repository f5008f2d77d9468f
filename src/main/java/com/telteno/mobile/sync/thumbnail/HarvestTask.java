/*
 * Runs CacheJanitor.computeEviction as a CompatAsyncTask. On completion it stores the returned
 * byte budget in the janitor's bytesRemaining and clears the janitor's scavenging flag, so a later
 * overdraft in consume can start the next harvest.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

final class HarvestTask extends CompatAsyncTask
{
    final CacheJanitor janitor;

    HarvestTask(CacheJanitor harvester)
    {
        this.janitor = harvester;
    }

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        Logger.logVerbose("ThumbnailCacheJanitor", "begin cache harvest");
        final long result = CacheJanitor.computeEviction(janitor.cacheDir);
        Logger.logVerbose("ThumbnailCacheJanitor", "end cache harvest");
        return result;
    }

    @Override
    protected final void onPostExecute(final Object o)
    {
        final Long result = (Long) o;

        janitor.bytesRemaining = result;
        Logger.logDebug("ThumbnailCacheJanitor", "onPostExecute, result: " + janitor.bytesRemaining);

        // computeEviction never returns less than consumeLimit, so this holds for any result it
        // produced.
        Assert.assertTrue(janitor.bytesRemaining >= CacheJanitor.consumeLimit);

        janitor.scavenging = false;
    }
}
