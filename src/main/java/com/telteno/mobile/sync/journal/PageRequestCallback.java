/*
 * Handles each journal page response for InitialJournalDownloader. On success it updates the
 * downloader's entry count, max id, first timestamp and total, and settles the upper bound for
 * later pages. It then either starts writing the page and, when the page is non-empty, requests
 * the next page in parallel, or parks the page as the single pending page if a write is still
 * busy. On failure the ME context reports to the listener, while any other context is skipped.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import junit.framework.Assert;

final class PageRequestCallback implements RequestCallback {
    private static final String TAG = "InitialJournalDownloader";

    final InitialJournalDownloader downloader;
    /**
     * This is the bound passed as journalMin to requestPage, and it is null on a context's first
     * page.
     */
    final Long journalMax;
    final JournalingContext context;

    PageRequestCallback(final InitialJournalDownloader downloader, final Long journalMax,
            final JournalingContext context) {
        this.downloader = downloader;
        this.journalMax = journalMax;
        this.context = context;
    }

    @Override
    public void onRequestDone(final BackendRequest request) {
        // Cleared first so that a requestPage call, made here or later from the write callback,
        // passes its null assertion.
        downloader.pendingRequest = null;
        if (request.isSuccessful()) {
            final JournalRequest journalReq = (JournalRequest)request;
            final JournalPage response = journalReq.getResponse();
            final List entries = response.getEntries();
            downloader.entryCount += entries.size();
            final long lastReceived = response.getLatestJournalId();

            if (Logger.isLoggingEnabled()) {
                Logger.logDebug(TAG, "received resp: max: " + response.getJournalMax()
                        + ", last: " + lastReceived + ", total: " + response.getTotal());
            }

            //store max result
            downloader.maxId = Math.max(downloader.maxId, lastReceived);

            //store timestamp
            if (downloader.firstTimestamp == null || downloader.firstTimestamp.isEmpty()) {
                downloader.firstTimestamp = journalReq.getServerDate();

                Logger.logDebug(TAG, "first timestamp: " + downloader.firstTimestamp);
            }

            // A total of 0 means no total is known yet, so the first response's total is taken.
            if (downloader.total == 0) {
                downloader.total = response.getTotal();
            }

            // On a context's first page, the response's journal max becomes the bound for all
            // later pages and is saved as the context's server size, where start and
            // processNextContext read it back as journalMin.
            Long nextMax = journalMax;
            if (nextMax == null) {
                nextMax = response.getJournalMax();

                Logger.logDebug(TAG, "initial journal max: " + nextMax);
                //applied only once
                context.setServerSize(nextMax);
            } else {
                Logger.logDebug(TAG, "resp journal max: " + response.getJournalMax());
            }

            Logger.logDebug(TAG,
                    "requestDone, mCurrent: " + downloader.currentPage + ", pending: " + downloader.pendingPage);
            Assert.assertNull(downloader.pendingPage);
            // With no write in progress, the page is written now. A non-empty page also sends the
            // next request at once, so network and disk overlap, and its write then only drains
            // the queue. An empty page gets cacheUpdate, so completing its write lets
            // onCacheUpdateCompleted end the context.
            if (downloader.currentPage == null) {
                boolean delay = false;
                if (entries.isEmpty()) {
                    delay = true;
                    Logger.logDebug(TAG, "requestDone, response set empty, delaying req");
                } else {
                    Logger.logDebug(TAG, "requestDone, sending req immediately");
                }
                downloader.currentPage = new JournalBatch(delay, entries, nextMax, context,
                        downloader.maxId);
                downloader.applyPage(downloader.currentPage);
                if (!delay) {
                    downloader.requestPage(downloader.maxId, nextMax, context);
                }
            } else {
                Logger.logDebug(TAG, "requestDone, queue req");
                Assert.assertNull(downloader.pendingPage);
                // A page received while a write is busy waits here with cacheUpdate set, and no
                // new request goes out until its write completes, so only one page can wait.
                downloader.pendingPage = new JournalBatch(true, entries, nextMax, context,
                        downloader.maxId);
            }
        } else {
            Logger.logDebug(TAG, "Failure: " + request.getFailure());
            final FsioCommand fsioCommand = (FsioCommand)request;
            // 0 is used when the response carried no server error body.
            int errorCode = 0;
            if (fsioCommand.getError() != null) {
                errorCode = fsioCommand.getError().getCode();
            }

            // For the ME context, the listener gets the status and error code and nothing further
            // is started; other contexts simply move on to the next one.
            if (context.getType() == ContextType.ME) {
                downloader.listener.onCountProgress(fsioCommand.getStatusCode(), errorCode);
            } else {
                downloader.processNextContext();
            }
        }
    }

}
