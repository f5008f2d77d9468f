// Stand-in for Play services' MediaMetadata (obfuscated u; not served here): type (1 movie, 3 music, 4 photo), strings, images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class u {
    private final int mediaType;
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public u(int mediaType) {
        this.mediaType = mediaType;
    }

    /** putString */
    public void a(String key, String value) {
        values.put(key, value);
    }

    /** addImage */
    public void a(WebImage image) {
        images.add(image);
    }

    /** getMediaType */
    public int a() {
        return mediaType;
    }
}
