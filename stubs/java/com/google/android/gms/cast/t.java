// Stand-in for Play services' MediaInfo.Builder (obfuscated t; not served here).
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class t {
    private final s info;

    public t(String contentId) {
        info = new s(contentId);
    }

    /** setStreamType */
    public t a(int streamType) {
        info.streamType = streamType;
        return this;
    }

    /** setContentType */
    public t a(String contentType) {
        info.contentType = contentType;
        return this;
    }

    /** setMetadata */
    public t a(u metadata) {
        info.metadata = metadata;
        return this;
    }

    /** setCustomData */
    public t a(JSONObject customData) {
        info.customData = customData;
        return this;
    }

    /** build */
    public s a() {
        // Unlike Play services, build here never throws when the content type or stream type is
        // unset.
        return info;
    }
}
