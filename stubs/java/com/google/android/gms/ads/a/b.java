// Stand-in for Play services' AdvertisingIdClient.Info (obfuscated ads.a.b; not served here).
package com.google.android.gms.ads.a;

public final class b {
    private final String id;
    private final boolean limitAdTracking;

    b(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /** getId */
    public String a() {
        return id;
    }

    /** isLimitAdTrackingEnabled */
    public boolean b() {
        return limitAdTracking;
    }
}
