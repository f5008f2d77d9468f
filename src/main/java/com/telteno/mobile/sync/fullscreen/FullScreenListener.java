package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Listener for the fullscreen view pager pages.
 */
public interface FullScreenListener
{

    /**
     * Triggered whenever a video/audio stream should be played.
     * 
     * @param media
     *            The media to play
     */
    public void onPlayRequested(ContentMedia media);

    /**
     * Triggered whenever a file should be opened with external application.
     * 
     * @param media
     *            The file to open
     */
    public void onOpenRequested(ContentMedia media);

    /**
     * Notification for page activation
     * 
     * @param position
     *            The index of the page that has been activated.
     */
    public void onPageActivated(int position);

}
