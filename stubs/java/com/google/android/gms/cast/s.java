// Stand-in for Play services' MediaInfo (obfuscated s; not served here): a media item sent to a cast device.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class s {
    final String contentId;
    int streamType;
    String contentType;
    u metadata;
    JSONObject customData;

    s(String contentId) {
        this.contentId = contentId;
    }

    /** For tests: the URL the receiver loads (getContentId). */
    public String getContentId() {
        return contentId;
    }

    /** getMetadata */
    public u d() {
        return metadata;
    }

    /** getCustomData */
    public JSONObject f() {
        return customData;
    }
}
