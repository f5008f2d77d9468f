// Stand-in for Play services' GooglePlayServicesNotAvailableException (obfuscated e; not served here).
package com.google.android.gms.common;

public final class e extends Exception {
}
