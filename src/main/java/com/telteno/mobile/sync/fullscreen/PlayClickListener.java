/*
 * Forwards a play-icon click to the page's listener, passing the provider's active media rather
 * than the page's own field.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * Click listener for the play icon
 * 
 */
final class PlayClickListener implements View.OnClickListener
{
    final FullScreenPage page;

    PlayClickListener(FullScreenPage page)
    {
        this.page = page;
    }

    public final void onClick(View view)
    {
        page.listener.onPlayRequested(page.groupProvider.getActiveMedia());
    }
}
