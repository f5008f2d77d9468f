package com.telteno.mobile.sync.backup;

/**
 * Handler to retry starting the content observer.
 *
 * @see MediaBackupObserver#onContentChanged()
 */
final class RegisterObserverRetry implements Runnable {

    final MediaBackupObserver observer;

    RegisterObserverRetry(MediaBackupObserver observer) {
        this.observer = observer;
    }

    /**
     * Runs on the handler's thread and repeats the whole start, including its own retry limit.
     */
    @Override
    public final void run() {
        this.observer.onContentChanged();
    }

}
