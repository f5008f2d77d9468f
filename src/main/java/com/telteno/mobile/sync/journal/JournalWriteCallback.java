/*
 * Continues the page loop after a JournalCacheWriter finishes: on success it reports progress and
 * requests the page after maxId for the same context; on failure it reconciles collaborations and
 * reports the error.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.sync.util.Logger;

final class JournalWriteCallback implements JournalCallback {
    final JournalResponseHandler handler;
    final JournalPage page;

    JournalWriteCallback(final JournalResponseHandler handler, final JournalPage page) {
      this.handler = handler;
      this.page = page;
    }

    @Override
    public void onSuccess() {
      // Both callbacks do nothing once the downloader is cancelled, so no request starts after
      // cancel.
      if (!this.handler.downloader.cancelled) {
        this.handler.downloader.listener.onByteProgress(
            handler.downloader.entryCount,
            page.getTotal()
        );
        this.handler.downloader.requestPage(
            handler.downloader.maxId,
            this.handler.context
        );
      }
    }

    @Override
    public void onError(final Exception cause) {
      if (!this.handler.downloader.cancelled) {
        Logger.logError("JournalDownloader", "onError: " + Logger.stackTraceOf(cause));
        handler.downloader.reconcileCache();
        this.handler.downloader.listener.onError(cause);
      }
    }
  }
