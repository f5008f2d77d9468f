package com.telteno.mobile.sync.fullscreen;

final class VideoFragmentListener implements StreamingListener
{
    /**
     * Forwards streaming state changes to the video fragment.
     */
    final FullScreenVideoFragment fragment;

    VideoFragmentListener(FullScreenVideoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onStreamingChanged(boolean streaming)
    {
        // The controls' window can go after the fragment has left its activity.
        if (fragment.getActivity() != null)
        {
            fragment.setSystemUiHidden(streaming);
        }
    }
}
