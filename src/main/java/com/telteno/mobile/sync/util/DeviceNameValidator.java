/*
 * Decides whether a name is acceptable by rejecting names that are too short or too long, contain
 * forbidden characters, end in certain suffixes, or match reserved device or folder names.
 * isValidFileName combines the three public checks with short-circuit && and then scans the
 * reserved folder list itself; the helpers can also be called on their own.
 */
package com.telteno.mobile.sync.util;

import java.util.Locale;

public final class DeviceNameValidator
{
    /**
     * A name containing any one of these characters, anywhere in it, is rejected.
     */
    private static final char[] ILLEGAL_CHARS = {'<', '>', ':', '"', '/', '\\', '|', '?', '*'};
    /**
     * Matched ignoring case, either as the whole name or as a prefix followed by a dot, so
     * "con.txt" and "Thumbs.db.bak" are both reserved.
     */
    private static final String[] RESERVED_NAMES = {"CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9",
            "desktop.ini", "thumbs.db"};
    /**
     * Rejected only as the whole name, ignoring case: "web" fails, while "Web.txt" passes.
     */
    private static final String[] RESERVED_FOLDER_NAMES = {"Web"};
    /**
     * A trailing dot or space rejects the name, e.g. "name." or "name "; the ".ds_store" suffix
     * matches only when written in lower case.
     */
    private static final String[] IGNORED_SUFFIXES = {".", " ", ".ds_store"};
    
    /**
     * Validates the name against length, illegal characters, ignored suffixes,
     * reserved names and reserved folder names.
     */
    public static boolean isValidFileName(String str)
    {
        // Length must be 1 to 32 characters. A 33-character name fails here before any other check
        // runs, and a null name throws NullPointerException from length().
        if (str.length() > 0 && str.length() <= 32 && str.length() > 0 && 
                !containsIllegalChar(str) && !hasIgnoredSuffix(str) && 
                !isReservedName(str)) {
            
            boolean isReservedFolderName = false;
            
            for (String name : RESERVED_FOLDER_NAMES) {
                if (str.equalsIgnoreCase(name)) {
                    isReservedFolderName = true;
                    break;
                }
            }
            
            return !isReservedFolderName;
        }
        return false;
    }
    
    /** Check that the name doesn't contain illegal characters. */
    public static boolean containsIllegalChar(String str)
    {
        boolean found = false;
        for (char c : ILLEGAL_CHARS)
        {
            if (str.contains(Character.toString(c)))
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /** Check that the name doesn't end with a reserved suffix. */
    public static boolean hasIgnoredSuffix(String str)
    {
        boolean found = false;
        for (String suffix : IGNORED_SUFFIXES)
        {
            if (str.endsWith(suffix) || str.endsWith(suffix.toLowerCase( Locale.US)))
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /** Check that the name is not a reserved name such as CON, LPT1 etc. */
    public static boolean isReservedName(String str)
    {
        for (String reserved : RESERVED_NAMES)
        {
            if (str.equalsIgnoreCase(reserved))
            {
                return true;
            }
            else if (
                str.toLowerCase( Locale.US ).startsWith( (reserved.toLowerCase( Locale.US ) + ".") ) ) {
                    return true;
            }
        }
        return false;
    }
}
