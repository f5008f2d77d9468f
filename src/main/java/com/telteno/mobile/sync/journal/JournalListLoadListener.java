/*
 * Puts the loaded journaling contexts into the downloader's entries list, then calls fetchNext so
 * it requests the next context.
 */
package com.telteno.mobile.sync.journal;

import java.util.List;

final class JournalListLoadListener implements ChangesListener {
    final JournalDownloader downloader;

    JournalListLoadListener(final JournalDownloader downloader) {
      this.downloader = downloader;
    }

    @Override
    public void onChangesReceived(final List received, final long journalMax) {
      downloader.entries = received;
      downloader.fetchNext();
    }
  }
