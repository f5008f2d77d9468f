// Stand-in for Play services' CastMediaControlIntent (obfuscated r; not served here): the route category of a receiver app.
package com.google.android.gms.cast;

public final class r {
    /** categoryForCast */
    public static String a(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
