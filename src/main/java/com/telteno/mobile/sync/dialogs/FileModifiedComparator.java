/*
 * Orders files by last-modified time, oldest first, so files whose lastModified is 0, such as ones
 * that do not exist, sort before all others.
 */
package com.telteno.mobile.sync.dialogs;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File>
{
    final FileListDialogFragment fragment;

    FileModifiedComparator(FileListDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final int compare(File file1, File file2)
    {
        return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
    }
}
