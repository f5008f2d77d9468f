/*
 * Completes a request that toggled the starred status of several media items. On success, each
 * item's starred value from the map is written to the main database, and add or remove favorite
 * analytics events are sent for the lists that are not empty. On failure, the matching failure
 * events are sent instead. In both cases the items in the failed set are removed from the
 * application's starredStates.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.Set;

final class StarredStatusCallback implements RequestCallback {
    final List favoriteAddedItems;
    final List favoriteRemovedItems;
    /**
     * Items whose hashKeys are dropped from starredStates when the request finishes, whatever the
     * outcome.
     */
    final Set failedItems;
    final SyncApplication application;
    /**
     * Maps each ContentMedia to the starred value it should get; its keys are the items the
     * request covered and the number reported in the logs.
     */
    final Map starredItems;

    StarredStatusCallback(SyncApplication application, Map map, List list, List list2, Set set) {
        this.application = application;
        this.starredItems = map;
        this.favoriteAddedItems = list;
        this.favoriteRemovedItems = list2;
        this.failedItems = set;
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        if (request.isSuccessful()) {
            Logger.logDebug("SyncApplication", "toggleStarredStatus successful for " + this.starredItems.keySet().size() + " files");
            for (ContentMedia media : (Set<ContentMedia>) this.starredItems.keySet()) {
                SyncDatabase.setStarred(media.hashKey, ((Boolean) this.starredItems.get(media)).booleanValue(), this.application.getMainDatabase());
            }
            if (this.favoriteAddedItems.size() > 0) {
                AnalyticsWrapper.sendEvent(AnalyticsEvent.ADD_FAVORITE, this.favoriteAddedItems);
            }
            if (this.favoriteRemovedItems.size() > 0) {
                AnalyticsWrapper.sendEvent(AnalyticsEvent.REMOVE_FAVORITE, this.favoriteRemovedItems);
            }
        } else {
            Logger.logDebug("SyncApplication", "toggleStarredStatus failed for " + this.starredItems.keySet().size() + " files");
            if (this.favoriteAddedItems.size() > 0) {
                AnalyticsWrapper.sendEvent(AnalyticsEvent.ADD_FAVORITE_FAILED, this.favoriteAddedItems);
            }
            if (this.favoriteRemovedItems.size() > 0) {
                AnalyticsWrapper.sendEvent(AnalyticsEvent.REMOVE_FAVORITE_FAILED, this.favoriteRemovedItems);
            }
        }
        // Runs on success and on failure alike, so the pending entries for these items are cleared
        // in both cases.
        for (ContentMedia media2 : (Set<ContentMedia>) this.failedItems) {
            this.application.starredStates.remove(media2.hashKey);
        }
    }
}
