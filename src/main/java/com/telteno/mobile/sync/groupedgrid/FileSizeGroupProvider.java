/*
 * Groups media by file size. loadFilters builds one FileSizeFilter per FileSizeRange, ordered by
 * the sort direction. GroupProvider then asks hasGroupAt and getGroupItems for each index and
 * builds one grid section per range.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.FileSizeFilter;
import com.telteno.mobile.sync.FileSizeRange;
import com.telteno.mobile.sync.FileTypeFilterOption;
import com.telteno.mobile.sync.cache.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

public final class FileSizeGroupProvider extends GroupProvider {

    /**
     * Filled by loadFilters. It stays empty until then, so hasGroupAt reports no groups.
     */
    protected final List<FileSizeFilter> groups = new ArrayList<FileSizeFilter>();

    public FileSizeGroupProvider(
            final List<FileTypeFilterOption> fileTypes,
            final SortOrder sortOrder,
            final Context context,
            final SQLiteDatabase database) {
        super(fileTypes, sortOrder, context, database);
        // Only FILE_SIZE_ASC or FILE_SIZE_DESC pass; any other order fails the assertion and the
        // constructor throws.
        Assert.assertTrue("Wrong sort option for this implementation",
                sortOrder.equals(SortOrder.FILE_SIZE_ASC)
                        || sortOrder.equals(SortOrder.FILE_SIZE_DESC));
    }

    @Override
    protected final void loadFilters() {
        ArrayList<FileSizeRange> filterList = new ArrayList<FileSizeRange>(Arrays.asList(FileSizeRange.values()));
        // Ascending keeps enum declaration order; descending reverses the list, so the last
        // declared range becomes group 0.
        if(getSortOption().equals(SortOrder.FILE_SIZE_DESC)) {
            Collections.reverse(filterList);
        }
        for (FileSizeRange range : filterList) {
            groups.add(new FileSizeFilter(range));
        }
    }

    @Override
    protected final boolean hasGroupAt(final int groupIndex) {
        return groupIndex < groups.size();
    }

    @Override
    protected final List getGroupItems(final int groupIndex) {
        List<FileSizeFilter> items = new ArrayList<FileSizeFilter>();
        // Each group gets exactly one source, its size filter; GroupProvider appends the file type
        // and search filters after it.
        items.add(groups.get(groupIndex));
        return items;
    }
}
