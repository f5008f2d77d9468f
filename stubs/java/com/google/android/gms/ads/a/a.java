// Stand-in for Play services' AdvertisingIdClient (obfuscated ads.a.a; not served here): no advertising id, limit tracking on.
package com.google.android.gms.ads.a;

import android.content.Context;

import java.io.IOException;

public final class a {
    /** getAdvertisingIdInfo */
    public static b a(Context context) throws IOException, com.google.android.gms.common.e, com.google.android.gms.common.f {
        // Always no id and tracking limited, unlike Play services, which reads the device's
        // setting.
        return new b(null, true);
    }
}
