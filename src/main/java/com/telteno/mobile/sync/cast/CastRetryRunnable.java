package com.telteno.mobile.sync.cast;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A {@link Runnable} attempting to cast given media.
 *
 */
final class CastRetryRunnable implements Runnable {
    
    /** Cast fragment to be controlled. */
    final CastFragment fragment;
    /** Media to be casted. */
    final ContentMedia media;
    
    /** Current retry count. */
    final int retry;
    
    /**
     * Constructor.<br>
     * @param cast parent cast fragment to access interfaces and other methods
     * @param content media to be casted
     * @param tries the invocation count
     */
    CastRetryRunnable(CastFragment cast, ContentMedia content, int tries) {
        fragment = cast;
        media = content;
        retry = tries;
    }
    
    @Override
    public final void run() {
        // The count rises by one per hop; castMediaWithRetry stops the chain once it goes past 10,
        // so a chain is never endless.
        fragment.castMediaWithRetry(media, retry + 1);
    }
    
}
