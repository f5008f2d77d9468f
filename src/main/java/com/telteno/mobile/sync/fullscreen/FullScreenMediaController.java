package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

/**
 * {@link MediaController} that reports its visibility and finishes the activity on back.
 */
public final class FullScreenMediaController extends MediaController {

    /**
     * Callback listener to notify current visibility state.
     */
    private StreamingListener listener = null;

    /**
     * Creates a full screen media controller.
     *
     * @param context  a context
     * @param listener a visibility listener
     */
    public FullScreenMediaController(Context context, StreamingListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // No listener means visibility changes are not reported.
        if (this.listener != null) {
            boolean visible = (visibility == View.VISIBLE);

            this.listener.onStreamingChanged(visible);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the host activity, but the event is still passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Context context = getContext();
            // Other contexts are not finished.
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                activity.finish();
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
