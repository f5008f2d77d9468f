/*
 * Resumes the journal download after JournalCacheWriter finishes a page. Errors go to the listener
 * unless the download was cancelled. On success, a cacheUpdate page hands control to
 * onCacheUpdateCompleted to pick the next request. Any other page either starts writing the queued
 * page or leaves the downloader idle until the request already in flight answers.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.sync.util.Logger;

final class PageWriteCallback implements JournalCallback {
    private static final String TAG = "InitialJournalDownloader";

    final InitialJournalDownloader downloader;
    final JournalBatch page;

    PageWriteCallback(final InitialJournalDownloader downloader, final JournalBatch page) {
        this.downloader = downloader;
        this.page = page;
    }

    @Override
    public void onError(final Exception e) {
        // Cleared before anything else so that applyPage's null assertion holds for the next
        // write.
        downloader.cacheWriter = null;
        if (!downloader.cancelled) {
            Logger.logError(TAG, "onError: " + Logger.stackTraceOf(e));
            downloader.listener.onError(e);
        }
    }

    @Override
    public void onSuccess() {
        downloader.cacheWriter = null;
        if (!downloader.cancelled) {
            if (page.cacheUpdate) {
                // currentPage takes over the pending page, which may be null, before
                // onCacheUpdateCompleted possibly sends the next request.
                downloader.currentPage = downloader.pendingPage;
                downloader.pendingPage = null;
                downloader.onCacheUpdateCompleted(page);
            } else {
                if (downloader.pendingPage != null) {
                    downloader.currentPage = downloader.pendingPage;
                    downloader.pendingPage = null;
                    downloader.listener.onByteProgress(downloader.entryCount, downloader.total);
                    downloader.applyPage(downloader.currentPage);
                } else {
                    Logger.logDebug(TAG, "write done, nothing to do");
                    downloader.listener.onByteProgress(downloader.entryCount, downloader.total);
                    // With currentPage null, the response to the outstanding request will be
                    // written at once rather than queued.
                    downloader.currentPage = null;
                }
            }
        }
    }
}
