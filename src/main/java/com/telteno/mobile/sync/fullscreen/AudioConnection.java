package com.telteno.mobile.sync.fullscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;

final class AudioConnection implements ServiceConnection {
    final FullScreenAudioFragment fragment;

    AudioConnection(final FullScreenAudioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {

        // The binder is assumed to be a MediaPlayerServiceBinder; the fragment registers with the
        // service before controls are built and the source is requested, and both need the service.
        fragment.playerService = ((MediaPlayerServiceBinder) service).getService();
        fragment.playerService.setForegroundActivity(fragment);
        fragment.updateControlsVisibility();
        FullScreenAudioFragment.requestSource(fragment);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Detaches the fragment before dropping the reference so the service holds no stale
        // fragment.
        fragment.playerService.setForegroundActivity((Fragment) null);
        fragment.playerService = null;
    }
}
