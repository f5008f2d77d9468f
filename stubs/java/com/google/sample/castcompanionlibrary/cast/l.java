// Stand-in for the cast companion library's VideoCastManager (obfuscated l; not served here): keeps the connected
// device, the loaded media and its position; no networking, no receiver application.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.s;
import com.google.sample.castcompanionlibrary.cast.a.d;

import java.util.ArrayList;
import java.util.List;

public final class l {
    private static l instance;

    private final List<d> consumers = new ArrayList<d>();
    private Context context;
    private int features;
    private CastDevice device;
    private s media;
    private long position;

    private l(Context context) {
        this.context = context;
    }

    /** initialize: creates the shared manager on first call. */
    public static l a(Context context, String applicationId, Class targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new l(context);
        }
        return instance;
    }

    /** getInstance */
    public static l d(Context context) throws com.google.sample.castcompanionlibrary.cast.b.a {
        if (instance == null) {
            throw new com.google.sample.castcompanionlibrary.cast.b.a("No cast manager instance was built, call initialize first");
        }
        return instance;
    }

    /** startCastControllerActivity: no controller here; when asked to start, the media is loaded at the position. */
    public static void a(Activity activity, s mediaInfo, int position, boolean shouldStart)
            throws com.google.sample.castcompanionlibrary.cast.b.a {
        if (shouldStart) {
            d(activity).load(mediaInfo, position);
        }
    }

    /** enableFeatures */
    public void c(int features) {
        // Only stored, so no feature takes effect, unlike the real manager.
        this.features = features;
    }

    /** Set-up step after the features: the stand-in has nothing more to set up. */
    public void m() {
    }

    /** addVideoCastConsumer */
    public void a(d consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    /** removeVideoCastConsumer */
    public void b(d consumer) {
        consumers.remove(consumer);
    }

    /** setContext */
    public void a(Activity activity) {
        context = activity;
    }

    /** reconnectSessionIfPossible: the stand-in keeps no earlier session to resume. */
    public void c(Context context) {
    }

    /** isConnected */
    public boolean j() {
        return device != null;
    }

    /** setDevice: connects to the device (null disconnects, dropping the media). */
    public void a(CastDevice device, boolean stopAppOnExit) {
        this.device = device;
        if (device == null) {
            r();
        }
    }

    /** loadMedia */
    public void a(s mediaInfo) throws com.google.sample.castcompanionlibrary.cast.b.a {
        load(mediaInfo, 0);
    }

    private void load(s mediaInfo, long position) throws com.google.sample.castcompanionlibrary.cast.b.a {
        if (device == null) {
            throw new com.google.sample.castcompanionlibrary.cast.b.a("Not connected to a cast device");
        }
        this.media = mediaInfo;
        this.position = position;
    }

    /** stopApplication: the loaded media goes. */
    public void r() {
        media = null;
        position = 0;
    }

    /** isRemoteMediaLoaded */
    public boolean B() {
        return media != null;
    }

    /** getRemoteMediaInformation */
    public s C() {
        return media;
    }

    /** getCurrentMediaPosition */
    public long E() {
        // Never advances from the load position, unlike the real manager, which reports the
        // receiver's playback position.
        return position;
    }

    /** getPlaybackStatus: 2 playing while media is loaded, else 1 idle. */
    public int J() {
        return media != null ? 2 : 1;
    }

    /** getApplicationStatus: no receiver application reports one here. */
    public String K() {
        return null;
    }
}
