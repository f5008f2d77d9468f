/*
 * Classifies content into ContentType values from a file extension, a file name, a category name
 * or a MIME type. A static initializer fills three lookup maps with lowercase keys before any
 * method can run, and afterwards the maps are only read. Each lookup lowercases its input with
 * Locale.US, so matching ignores case. The fallbacks differ: extensions and file names give
 * FILE_UNKNOWN, category names give NONE, and MIME types give null. getMediaExtensions scans the
 * extension map for the image, audio and video types.
 */
package com.telteno.mobile.backend.fsio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class FileTypes {
    /**
     * Keys are extensions without the leading dot, such as "jpg" or the two-part "tar.gz".
     */
    private static final Map typesByExtension = new HashMap();
    /**
     * Keys are complete lowercase MIME types with no parameters, such as "application/pdf".
     */
    private static final Map typesByMimeType = new HashMap();
    /**
     * Keys are category names, some dotted into subcategories such as "file.audio".
     */
    private static final Map categoriesByName = new HashMap();

    static {
// FSIO TAB/MEDIA (IMAGE, AUDIO, VIDEO)
        typesByExtension.put("bmp", ContentType.MEDIA_IMAGE);
        // Every key is put in lowercase, which the lookups rely on because they lowercase their
        // input before calling get.
        typesByExtension.put("gif", ContentType.MEDIA_IMAGE);
        typesByExtension.put("jpg", ContentType.MEDIA_IMAGE);
        typesByExtension.put("jpeg", ContentType.MEDIA_IMAGE);
        typesByExtension.put("png", ContentType.MEDIA_IMAGE);
        typesByExtension.put("tiff", ContentType.MEDIA_IMAGE); // TIFF
        typesByExtension.put("tif", ContentType.MEDIA_IMAGE); // TIFF
        typesByExtension.put("svg", ContentType.MEDIA_IMAGE);
        typesByExtension.put("psd", ContentType.MEDIA_IMAGE);
        typesByExtension.put("pspimage", ContentType.MEDIA_IMAGE);
        typesByExtension.put("thm", ContentType.MEDIA_IMAGE);
        typesByExtension.put("yuv", ContentType.MEDIA_IMAGE);


        typesByExtension.put("aac", ContentType.MEDIA_AUDIO);
        typesByExtension.put("aiff", ContentType.MEDIA_AUDIO); // AIF
        typesByExtension.put("au", ContentType.MEDIA_AUDIO);
        typesByExtension.put("flac", ContentType.MEDIA_AUDIO);
        typesByExtension.put("mid", ContentType.MEDIA_AUDIO); // MIDI
        typesByExtension.put("mp3", ContentType.MEDIA_AUDIO);
        typesByExtension.put("ra", ContentType.MEDIA_AUDIO);
        typesByExtension.put("wav", ContentType.MEDIA_AUDIO);
        typesByExtension.put("wma", ContentType.MEDIA_AUDIO);
        typesByExtension.put("aif", ContentType.MEDIA_AUDIO);
        typesByExtension.put("m4a", ContentType.MEDIA_AUDIO);
        typesByExtension.put("mpa", ContentType.MEDIA_AUDIO);
        typesByExtension.put("ra", ContentType.MEDIA_AUDIO);
        typesByExtension.put("ogg", ContentType.MEDIA_AUDIO);
        typesByExtension.put("3gpp", ContentType.MEDIA_AUDIO);


        typesByExtension.put("asf", ContentType.MEDIA_VIDEO);
        typesByExtension.put("avi", ContentType.MEDIA_VIDEO);
        typesByExtension.put("flv", ContentType.MEDIA_VIDEO);
        typesByExtension.put("mp4", ContentType.MEDIA_VIDEO); // M4V
        typesByExtension.put("mov", ContentType.MEDIA_VIDEO); // QT
        typesByExtension.put("mpg", ContentType.MEDIA_VIDEO); // MPEG
        typesByExtension.put("wmv", ContentType.MEDIA_VIDEO);
        typesByExtension.put("3gp", ContentType.MEDIA_VIDEO);
        typesByExtension.put("3g2", ContentType.MEDIA_VIDEO);
        typesByExtension.put("asx", ContentType.MEDIA_VIDEO);
        typesByExtension.put("avi", ContentType.MEDIA_VIDEO);
        typesByExtension.put("rm", ContentType.MEDIA_VIDEO);
        typesByExtension.put("swf", ContentType.MEDIA_VIDEO);
        typesByExtension.put("vob", ContentType.MEDIA_VIDEO);
        typesByExtension.put("wmw", ContentType.MEDIA_VIDEO);
        /* ogg and 3gpp are also listed as audio above; these later entries win */
        typesByExtension.put("ogg", ContentType.MEDIA_VIDEO);
        typesByExtension.put("3gpp", ContentType.MEDIA_VIDEO);


        // Playlist extensions map to MEDIA_PLAYLIST, which getMediaExtensions leaves out.
        typesByExtension.put("m3u", ContentType.MEDIA_PLAYLIST);
        typesByExtension.put("wpl", ContentType.MEDIA_PLAYLIST);
        typesByExtension.put("b4s", ContentType.MEDIA_PLAYLIST);

// FILE / EXCEL (OpenOffice, Microsoft Excel, Apple Numbers) [FILE_EXCEL]
        typesByExtension.put("xlr", ContentType.FILE_EXCEL); // Works View Spreadsheet
        typesByExtension.put("xls", ContentType.FILE_EXCEL); // Microsoft Excel data file
        typesByExtension.put("xlsx", ContentType.FILE_EXCEL); // Microsoft Excel data file
        typesByExtension.put("numbers", ContentType.FILE_EXCEL); // Apple Numbers
        typesByExtension.put("vsd", ContentType.FILE_EXCEL); // Microsoft Visio drawing
        typesByExtension.put("sxc", ContentType.FILE_EXCEL); // OpenOffice.org 1.0 Spreadsheet

// FILE / POWERPOINT (OpenOffice, Microsoft PowerPoint, Apple Keynote)
        typesByExtension.put("ppt", ContentType.FILE_POWERPOINT); // MS PowerPoint
        typesByExtension.put("pptx", ContentType.FILE_POWERPOINT); // MS PowerPoint
        typesByExtension.put("pps", ContentType.FILE_POWERPOINT); // MS PowerPoint
        typesByExtension.put("odg", ContentType.FILE_POWERPOINT); // OpenOffice draw document
        typesByExtension.put("key", ContentType.FILE_POWERPOINT); // Apple Keynote
        typesByExtension.put("keynote", ContentType.FILE_POWERPOINT); // Apple Keynote
        typesByExtension.put("potx", ContentType.FILE_POWERPOINT); // MS PowerPoint

// FILE / WORD (OpenOffice, Microsoft Word, Apple Pages, DOM)
        typesByExtension.put("doc", ContentType.FILE_WORD); // MS Word file
        typesByExtension.put("docx", ContentType.FILE_WORD); // MS Word file
        typesByExtension.put("pages", ContentType.FILE_WORD); // Apple Pages
        typesByExtension.put("rtf", ContentType.FILE_WORD); // *.rtf
        typesByExtension.put("wpd", ContentType.FILE_WORD); // Word Perfect document
        typesByExtension.put("wps", ContentType.FILE_WORD); // MS Works
        typesByExtension.put("odt", ContentType.FILE_WORD); // OpenOffice writer document
        typesByExtension.put("ott", ContentType.FILE_WORD); // OpenOffice writer template
        typesByExtension.put("odm", ContentType.FILE_WORD); // OpenOffice master document
        typesByExtension.put("dotm", ContentType.FILE_WORD); // MS Word template

// FILE / DOCUMENT (No specific application, contents; text, images, tables etc)
        typesByExtension.put("txt", ContentType.FILE_DOCUMENT); // Standard text
        typesByExtension.put("log", ContentType.FILE_DOCUMENT);
        typesByExtension.put("csv", ContentType.FILE_DOCUMENT); // Plain text, comma separated values
// FILE / DOCUMENT
        typesByExtension.put("vcf", ContentType.FILE_DOCUMENT); // virtual contact file
        typesByExtension.put("odp", ContentType.FILE_DOCUMENT); // presentation / flat image
        typesByExtension.put("ods", ContentType.FILE_DOCUMENT); // spreadsheet / flat image
        typesByExtension.put("rtfd", ContentType.FILE_DOCUMENT); // MacOS RTF document

// FILE / PDF
        typesByExtension.put("pdf", ContentType.FILE_PDF);

// FILE / WEB
        typesByExtension.put("htm", ContentType.FILE_WEB);
        typesByExtension.put("html", ContentType.FILE_WEB);
        typesByExtension.put("xhtml", ContentType.FILE_WEB);
        typesByExtension.put("fla", ContentType.FILE_WEB);

// FILE / ARCHIVE
        typesByExtension.put("7z", ContentType.FILE_ARCHIVE);
        typesByExtension.put("deb", ContentType.FILE_ARCHIVE); // Debian system
        typesByExtension.put("gz", ContentType.FILE_ARCHIVE); // Gzip
        typesByExtension.put("pkg", ContentType.FILE_ARCHIVE); // Mac OS X install package
        typesByExtension.put("rar", ContentType.FILE_ARCHIVE); // Winrar
        typesByExtension.put("rpm", ContentType.FILE_ARCHIVE); // Red Hat distribution
        typesByExtension.put("sit", ContentType.FILE_ARCHIVE); // Apple Stuffit
        typesByExtension.put("sitx", ContentType.FILE_ARCHIVE); // Extruder stuffit archive
        // fromExtension("tar.gz") finds this key, but fromFile on "backup.tar.gz" takes only the
        // text after the last dot, "gz", which maps to the same archive type.
        typesByExtension.put("tar.gz", ContentType.FILE_ARCHIVE); // Tape archive GNU zipped file
        typesByExtension.put("zip", ContentType.FILE_ARCHIVE); // Winzip
        typesByExtension.put("zipx", ContentType.FILE_ARCHIVE); // WinZip

// FILE / EMAIL
        typesByExtension.put("msg", ContentType.FILE_EMAIL); // Microsoft Office Outlook e-mail
        typesByExtension.put("eml", ContentType.FILE_EMAIL); // Email message
        typesByExtension.put("pst", ContentType.FILE_EMAIL); // Outlook e-mail

// FILE / SYSTEM
        typesByExtension.put("cfg", ContentType.FILE_SYSTEM); // generic config file
        typesByExtension.put("ini", ContentType.FILE_SYSTEM); // Windows-based initialization file
        typesByExtension.put("keychain", ContentType.FILE_SYSTEM); // MacOS keychain
        typesByExtension.put("prf", ContentType.FILE_SYSTEM); // Outlook profile file

// FOLDER
        typesByExtension.put("folder", ContentType.FOLDER);

        // Category names are matched whole: "collab.participant" is one key, not "collab" with a
        // subpart. "file" and "file.other" both give FILE_UNKNOWN.
        categoriesByName.put("file", ContentType.FILE_UNKNOWN);
        categoriesByName.put("folder", ContentType.FOLDER);
        categoriesByName.put("device", ContentType.DEVICE);
        categoriesByName.put("list", ContentType.FSIO_LIST);
        categoriesByName.put("collab", ContentType.FSIO_COLLABORATION);
        categoriesByName.put("collab.participant", ContentType.FSIO_COLLABORATION_PARTICIPANT);

        // These subcategories map to the same types as the extension table, so "file.image" and a
        // ".png" name both give MEDIA_IMAGE.
        categoriesByName.put("file.audio", ContentType.MEDIA_AUDIO);
        categoriesByName.put("file.image", ContentType.MEDIA_IMAGE);
        categoriesByName.put("file.video", ContentType.MEDIA_VIDEO);
        categoriesByName.put("file.other", ContentType.FILE_UNKNOWN);
        categoriesByName.put("file.document", ContentType.FILE_DOCUMENT);

        // Only these PDF and office types are listed, so every image, audio or video MIME type
        // gives null from fromMimeType.
        typesByMimeType.put("application/pdf", ContentType.FILE_PDF);
        typesByMimeType.put("application/msword", ContentType.FILE_WORD);
        typesByMimeType.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ContentType.FILE_WORD);
        typesByMimeType.put("application/rtf", ContentType.FILE_WORD);
        typesByMimeType.put("text/rtf", ContentType.FILE_WORD);
        typesByMimeType.put("application/vnd.ms-powerpoint", ContentType.FILE_POWERPOINT);
        typesByMimeType.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ContentType.FILE_POWERPOINT);
        typesByMimeType.put("application/vnd.ms-excel", ContentType.FILE_EXCEL);
        typesByMimeType.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ContentType.FILE_EXCEL);
    }

    /**
     * Expects the extension without its dot: "JPG" becomes "jpg" and gives MEDIA_IMAGE, while
     * ".jpg", null or an unlisted extension gives FILE_UNKNOWN.
     */
    public static ContentType fromExtension(String ext) {
        ContentType type = null;
        if (ext != null) {
            type = (ContentType) typesByExtension.get(ext.toLowerCase(Locale.US));
        }
        return (type != null) ? type : ContentType.FILE_UNKNOWN;
    }

    public static ContentType fromFile(File file) {
        // file must not be null. Only its name is used, so nothing is read from disk.
        String name = file.getName();
        String ext = null;
        int extpos = name.lastIndexOf('.');
        // Examples: in "photo.jpg" the dot is at 5 and the length is 9, 5 < 7, so "jpg" is used.
        // In "a.c" the dot is at 1 and the length is 3, 1 < 1 fails, so one-letter extensions give
        // FILE_UNKNOWN. ".bashrc" has its dot at 0 and is also unknown.
        if (extpos > 0 && extpos < name.length() - 2) { /* at least one char before and two after the dot */
            ext = name.substring(extpos + 1);
        }
        return (ext != null) ? fromExtension(ext) : ContentType.FILE_UNKNOWN;
    }

    /**
     * Unlike fromExtension, a null or unknown name gives NONE rather than FILE_UNKNOWN, which
     * keeps a missing category apart from the "file" category.
     */
    public static ContentType fromCategoryName(String catName) {
        ContentType type = null;
        if (catName != null) {
            type = (ContentType) categoriesByName.get(catName.toLowerCase(Locale.US));
        }

        return (type != null) ? type : ContentType.NONE;
    }

    public static ContentType fromMimeType(String mimeType) {
        ContentType type = null;
        // Null and the empty string both skip the lookup. The whole string must equal a key after
        // lowercasing: "Application/PDF" gives FILE_PDF, but a value with a parameter after a
        // semicolon does not match.
        if (mimeType != null && mimeType.length() > 0) {
            type = (ContentType) typesByMimeType.get(mimeType.toLowerCase(Locale.US));
        }

        // No match returns null, not FILE_UNKNOWN, so callers must check for null.
        return type;
    }

    /**
     * Builds a new list on each call holding every extension whose type is audio, video or image.
     * HashMap key order is unspecified, so the list order is too. ogg and 3gpp appear here as
     * video entries.
     */
    public static List getMediaExtensions() {
        List list = new ArrayList();
        Iterator extensions = typesByExtension.keySet().iterator();
        while (extensions.hasNext()) {
            String extension = (String) extensions.next();
            // The map is raw, so each value is cast back; the cast holds because only ContentType
            // constants are ever put.
            if (((ContentType) typesByExtension.get(extension)).equals(ContentType.MEDIA_AUDIO)
                    || ((ContentType) typesByExtension.get(extension)).equals(ContentType.MEDIA_VIDEO)
                    || ((ContentType) typesByExtension.get(extension)).equals(ContentType.MEDIA_IMAGE)) {
                list.add(extension);
            }
        }
        return list;
    }

}
