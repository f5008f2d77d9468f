/*
 * Maps each content type to a fixed integer code from 0 to 23, so a type can be stored or
 * exchanged as a number and turned back into a constant.
 */
package com.telteno.mobile.backend.fsio;

/**
 * Representation of a FSIO content object type.
 */
public enum ContentType {

    NONE(0),
    FILE_UNKNOWN(1),
    MEDIA_IMAGE(2),
    MEDIA_VIDEO(3),
    MEDIA_AUDIO(4),
    MEDIA_PLAYLIST(5),
    FILE_EXCEL(6),
    FILE_SPREADSHEET(7),
    FILE_POWERPOINT(8),
    FILE_PRESENTATION(9),
    FILE_WORD(10),
    FILE_DOCUMENT(11),
    FILE_PDF(12),
    FILE_WEB(13),
    FILE_ARCHIVE(14),
    FILE_EMAIL(15),
    FILE_SYSTEM(16),
    FOLDER(17),
    SMS(18),
    DEVICE(19),
    CONTACTS(20),
    FSIO_LIST(21),
    FSIO_COLLABORATION(22),
    FSIO_COLLABORATION_PARTICIPANT(23);

    private int value;

    private ContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans all constants for a matching code. fromValue(17) gives FOLDER, while an unknown code
     * such as 24 or -1 gives null, so callers must handle null.
     */
    public static ContentType fromValue(int type) {
        ContentType result = null;
        for (ContentType ct : ContentType.values()) {
            if (ct.value == type) {
                result = ct;
                break;
            }
        }
        return result;
    }
}
