/*
 * Shows the zoomable image's load progress on the page: below 100 it shows the percentage and the
 * spinner, and at 100 or above it hides both.
 */
package com.telteno.mobile.sync.fullscreen;

import android.view.View;

/**
 * Progress listener for the page
 * 
 */
final class PageProgressListener implements LoadProgressListener
{
    final FullScreenPage page;

    PageProgressListener(FullScreenPage page)
    {
        this.page = page;
    }

    // Callback for image progress
    @Override
    public final void onProgress(int currentProgress)
    {
        // Any value of 100 or more counts as done.
        if (currentProgress < 100)
        {
            page.progressText.setText(String.valueOf(currentProgress));
            page.progressBar.setVisibility(View.VISIBLE);
            page.progressText.setVisibility(View.VISIBLE);
        }
        else
        {
            page.progressBar.setVisibility(View.GONE);
            page.progressText.setVisibility(View.GONE);
        }
    }
}
