package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

/**
 * A background task where the database is queried to find out which metadata is missing.
 */
final class MetadataLoadTask extends CompatAsyncTask {
    
    final MetadataQueryRunner owner;
    
    /**
     * Constructor
     * @param thumbMetadataQueryRunner the containing metadataquery runner instance
     */
    MetadataLoadTask(MetadataQueryRunner thumbMetadataQueryRunner) {
        owner = thumbMetadataQueryRunner;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        // A task cancelled before it starts queries nothing and yields null; onPostExecute then
        // sees isCancelled and cancels the owner instead of using the null set.
        if (!isCancelled()) {
            long ts = System.currentTimeMillis();
                                                                          
            // The query start time is also passed as the reference time, so the logged duration
            // covers only this call.
            Set<String> keys = SyncDatabase.getMissingMetadata(owner.database, ts);
            
            if (Logger.isEnabledDebug()) {
                long duration = System.currentTimeMillis() - ts;
                Logger.logDebug(MetadataQueryRunner.TAG, "getMissingMetadata done, duration (ms): " + duration);
            }
            return keys;
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected final void onPostExecute(Object result) {
        Set<String> keys = (Set<String>) result;
        
        super.onPostExecute(keys);

        // A null currentQuery means the owner has no query left, so the result is dropped and the
        // owner is cancelled rather than passing keys on.
        if (isCancelled() || owner.currentQuery == null) {
            // cancelled or we're finished
            owner.cancel();
        } else {
            // hand the missing keys to the listener
            owner.listener.onFetched(keys);
        }
        // Runs on both paths so the owner never keeps a reference to this finished task.
        owner.currentQuery = null;
    }
}
