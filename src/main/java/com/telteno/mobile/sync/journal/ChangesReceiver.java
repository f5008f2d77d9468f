/*
 * Feeds the fetched change list back into InitialJournalDownloader. It installs the changed
 * contexts, resets the entry counter, uses lastRevision as the progress total, and then starts
 * downloading the contexts one by one.
 */
package com.telteno.mobile.sync.journal;

import java.util.List;

final class ChangesReceiver implements ChangesListener {
    final InitialJournalDownloader downloader;

    ChangesReceiver(final InitialJournalDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onChangesReceived(final List changedContexts, final long lastRevision) {
        downloader.contexts = changedContexts;
        downloader.entryCount = 0;
        downloader.total = lastRevision;
        downloader.processNextContext();
    }
}
