/*
 * Describes a thumbnail by width, height and file extension. It turns these into an
 * underscore-joined key or a preview URL parameter, and parses such a key back.
 */
package com.telteno.mobile.backend.fsio;

import java.io.Serializable;

public final class ThumbnailSpec implements Serializable {

    private final int width;
    private final int height;
    private final String extension;
    private final String tag;

    public ThumbnailSpec(String extension, int width, int height, String tag) {
        this.extension = extension;
        this.width = width;
        this.height = height;
        this.tag = tag;
    }

    public String getExtension() {
        return this.extension;
    }


    public int getWidth() {
        return this.width;
    }


    public int getHeight() {
        return this.height;
    }


    public String getTag() {
        return this.tag;
    }


    /**
     * A 120 by 90 png spec gives the key 120_90_png; the tag is not part of the key.
     */
    public String toKey() {
        return String.valueOf(this.width) + "_" + String.valueOf(this.height) + "_" + this.extension;
    }


    /**
     * Appends with &, so the URL must already carry a query; a 120 by 90 png adds
     * &preview=120x90.png.
     */
    public String withPreviewParam(String url) {
        return (url + "&preview=" + this.width + "x" + this.height + "." + this.extension);
    }


    /**
     * Create the {@code ThumbnailSpec} from the given string key.
     *
     * @return resulting object or null if string param was null
     */
    public static ThumbnailSpec parse(String key) {

        ThumbnailSpec spec = null;
        if (key != null) {

            String[] parts = key.split("_");

            // Non-numeric sizes throw NumberFormatException, and keys with fewer than three parts
            // throw ArrayIndexOutOfBoundsException. An extension containing _ keeps only its first
            // piece, and the tag comes back null.
            int w = Integer.valueOf(parts[0]);
            int h = Integer.valueOf(parts[1]);
            String ext = parts[2];

            spec = new ThumbnailSpec(ext, w, h, null);
        }
        return spec;
    }

}
