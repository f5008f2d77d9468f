package com.telteno.mobile.sync.backup;

/**
 * A helper task, posts a content change event to an observer.
 */
final class ChangeNotifyTask implements Runnable {

    final MediaBackupObserver observer;

    ChangeNotifyTask(MediaBackupObserver observer) {
        this.observer = observer;
    }

    /**
     * Passes selfChange true, which the observer only logs; it still starts or queues a scan.
     */
    @Override
    public final void run() {
        this.observer.onChange(true);
    }

}
