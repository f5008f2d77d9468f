package com.telteno.mobile.sync.cast;

/**
 * A {@link Runnable} for initialization attempt.
 *
 */
final class InitRetryRunnable implements Runnable {
    
    /** Cast fragment to be controlled. */
    final CastFragment fragment;
    /** Current retry count. */
    final int retry;
    
    /**
     * Constructor.<br>
     * @param cast parent cast fragment to access interfaces and other methods
     * @param tries the invocation count
     */
    InitRetryRunnable(CastFragment cast, int tries) {
        fragment = cast;
        retry = tries;
    }
    
    @Override
    public final void run() {
        // Each run raises the count by one, so a chain started with 0 ends once initWithRetry's
        // limit is reached.
        fragment.initWithRetry(retry + 1);
    }
    
}
