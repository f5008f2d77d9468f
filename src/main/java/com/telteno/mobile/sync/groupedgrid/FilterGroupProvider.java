/*
 * Offers a fixed set of five file-type groups: images, videos, audio, documents and other, in that
 * order. Each position gets a CompositeFilter with only that type enabled and a section tagged
 * with the same type. No filters are loaded from the database.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.CompositeFilter;
import com.telteno.mobile.sync.FileTypeFilterOption;

import java.util.ArrayList;
import java.util.List;

public final class FilterGroupProvider extends GroupProvider {

    private final List filterOptions = new ArrayList();

    public FilterGroupProvider(Context context, SQLiteDatabase sqLiteDatabase) {
        super(context, sqLiteDatabase);
        this.filterOptions.add(FileTypeFilterOption.FILTER_OPTION_IMAGES);
        this.filterOptions.add(FileTypeFilterOption.FILTER_OPTION_VIDEOS);
        this.filterOptions.add(FileTypeFilterOption.FILTER_OPTION_AUDIOS);
        this.filterOptions.add(FileTypeFilterOption.FILTER_OPTION_DOCUMENTS);
        this.filterOptions.add(FileTypeFilterOption.FILTER_OPTION_OTHER);
    }

    @Override
    protected final void loadFilters() {
    }

    @Override
    protected final boolean hasGroupAt(int position) {
        // Valid positions are 0 to 4; getGroupItems and createGroup index the list directly, so
        // any other position throws.
        return position < this.filterOptions.size();
    }

    @Override
    protected final List getGroupItems(int position) {
        List groupItems = new ArrayList();
        // A new filter is built on each call, so a caller can change it without affecting other
        // groups.
        CompositeFilter filterItem = new CompositeFilter();
        filterItem.enableFileType((FileTypeFilterOption)this.filterOptions.get(position));
        groupItems.add(filterItem);
        return groupItems;
    }

    @Override
    protected final GroupSection createGroup(int position) {

        GroupSection section = new GroupSection();
        section.setFilter((FileTypeFilterOption)this.filterOptions.get(position));
        return section;
    }
}
