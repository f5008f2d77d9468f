/*
 * Forwards an open-icon click to the page's listener, passing the provider's active media rather
 * than the page's own field.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * Click listener for the open icon
 * 
 */
final class OpenClickListener implements View.OnClickListener
{

    final FullScreenPage page;

    OpenClickListener(FullScreenPage page)
    {
        this.page = page;
    }

    public final void onClick(View view)
    {
        page.listener.onOpenRequested(page.groupProvider.getActiveMedia());
    }
}
