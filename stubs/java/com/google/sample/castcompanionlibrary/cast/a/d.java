// Stand-in for the cast companion library's cast consumer base (obfuscated cast.a.d; not served here): callbacks that do nothing.
package com.google.sample.castcompanionlibrary.cast.a;

import com.google.android.gms.cast.ApplicationMetadata;

public class d {
    /** onApplicationConnected */
    public void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    /** onApplicationStatusChanged */
    public void a(String appStatus) {
    }
}
