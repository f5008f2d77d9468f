// Stand-in for Play services' GooglePlayServicesRepairableException (obfuscated f; not served here).
package com.google.android.gms.common;

public final class f extends Exception {
}
