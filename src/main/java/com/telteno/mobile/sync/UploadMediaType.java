package com.telteno.mobile.sync;

/**
 * Content kinds offered for upload, each with the MIME type pattern its picker is opened with.
 */
enum UploadMediaType {
    Image ("image/*"),
    Audio ("audio/*"),
    Video ("video/*"),
    File ("*/*");

    final String mimeType;

    private UploadMediaType(String mimeType) {
        this.mimeType = mimeType;
    }
}
