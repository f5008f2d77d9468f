/*
 * Orders File objects by last modification time, oldest first. Any other argument type fails the
 * cast with a ClassCastException.
 */
package com.telteno.mobile.sync.thumbnail;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {

    @Override
    public final int compare(Object obj, Object obj1) {
        File file1 = (File) obj;
        File file2 = (File) obj1;
        long mod1 = file1.lastModified();
        long mod2 = file2.lastModified();

        // Comparing the two values instead of subtracting them avoids overflow when the long
        // difference is cut to an int.
        return (mod1 < mod2 ? -1 : (mod1 == mod2 ? 0 : 1));
    }
}
