/*
 * Adapts a GroupProvider to an expandable list laid out as a grid: each provider section is a
 * group, and each child is a TableRow with up to DisplayUtils.getColumnCount() media cells. A
 * row's tag stores {group, row index}, so a cell's position in its section is row index × columns
 * + cell index; onClick and selectViews use this to reach the provider's media or the section's
 * own adapter. resume starts the provider once and turns fetching and selection mode on, and pause
 * turns them off. Each selection change is followed by notifyDataSetChanged so the grid redraws.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DisplayUtils;
import com.telteno.mobile.sync.util.DrawableTinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the provider's sections as groups of the grid. Each child is a table row holding up to one
 * column count of cells; a row's tag holds its group and row index, from which a cell's position
 * in its section is found.
 */
public final class GroupedGridAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private final GroupProvider provider;
    /**
     * Ensures provider.start runs only on the first resume, however often the fragment resumes.
     */
    private boolean started = false;
    /**
     * Mirrors the last value given to setFetchEnabled; it starts true before any resume or pause.
     */
    private boolean fetching = true;

    public GroupedGridAdapter(final GroupProvider provider, final GroupListener listener) {
        this.provider = provider;
        // The listener is handed to the provider and not kept here, so group updates reach it only
        // through the provider.
        provider.setListener(listener);
    }

    public static List<View> getRowViews(final TableRow row) {
        final List<View> views = new ArrayList<View>();
        for (int i = 0; i < row.getChildCount(); i++) {
            views.add(row.getChildAt(i));
        }
        return views;
    }

    public final GroupProvider getMediaCollection() {
        return provider;
    }

    public final GroupSection getSection(final int groupPosition) {
        return provider.getGroup(groupPosition);
    }

    /**
     * Groups are loaded on the first resume; later resumes only turn fetching back on.
     */
    public final void resume() {
        if (!started) {
            started = true;
            provider.start();
        }
        setFetchEnabled(true);
    }

    public final void pause() {
        setFetchEnabled(false);
    }

    public final void setFetchEnabled(final boolean enabled) {
        fetching = enabled;
        // The same flag drives the provider's selection mode, so pausing also turns that mode off.
        provider.setSelectionMode(enabled);
    }

    public final boolean isFetching() {
        return fetching;
    }

    public final void onItemsChanged(final long[] ids) {
        provider.updateSelection(ids);
        notifyDataSetChanged();
    }

    /**
     * Selects the media of the given cells; cells of items that cannot be selected are skipped.
     */
    public final void selectViews(final List<View> views) {
        for (View cell : views) {
            final TableRow row = (TableRow) cell.getParent();
            // The tag is the {group, row index} pair written in getChildView when the row was last
            // bound.
            final int[] rowPosition = (int[]) row.getTag();
            provider.getGroup(rowPosition[0]).getAdapter().toggleSelection(positionOf(cell, row, rowPosition));
        }
        notifyDataSetChanged();
    }

    private static int positionOf(final View cell, final TableRow row, final int[] rowPosition) {
        // Example with 4 columns: the third cell (index 2) of row 1 gives 1 * 4 + 2 = 6.
        return rowPosition[1] * DisplayUtils.getColumnCount() + row.indexOfChild(cell);
    }

    /**
     * While the action menu is shown a click toggles the cell's selection; otherwise the media is
     * handed to the grid's group header listener.
     */
    @Override
    public final void onClick(final View cell) {
        final TableRow row = (TableRow) cell.getParent();
        final int[] rowPosition = (int[]) row.getTag();
        final int position = positionOf(cell, row, rowPosition);
        final ContentMedia media = provider.getMedia(rowPosition[0], position);
        // An already selected media is cleared directly on the provider, while an unselected one
        // is toggled through its section's adapter.
        if (MainActivity.isActionMenuShown()) {
            if (provider.isMediaSelected(media)) {
                provider.setMediaSelected(media, false);
            } else {
                provider.getGroup(rowPosition[0]).getAdapter().toggleSelection(position);
            }
            notifyDataSetChanged();
        } else {
            // The row's parent is cast to GroupedGridView; a missing group header listener makes
            // the click do nothing.
            final MediaSelectionListener listener = ((GroupedGridView) row.getParent()).getGroupHeaderListener();
            if (listener != null) {
                listener.onMediaSelected(media, position);
            }
        }
    }

    @Override
    public final int getGroupCount() {
        return provider.getGroupSize();
    }

    @Override
    public final int getChildrenCount(final int groupPosition) {
        final int columns = DisplayUtils.getColumnCount();
        // Ceiling division gives the row count: 10 items and 4 columns give (10 + 3) / 4 = 3 rows,
        // and 0 items give 0 rows.
        return (provider.getGroupCount(groupPosition) + columns - 1) / columns;
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return provider.getGroup(groupPosition);
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        // Rows have no backing object; getChildView builds them from the provider.
        return null;
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are plain positions, so they change when groups or rows shift.
        return false;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Rows are not selectable as list items; taps are handled by each cell's own click
        // listener.
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
            final ViewGroup parent) {
        final Context context = parent.getContext();
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grouped_grid_category, parent, false);
        final GroupSection group = provider.getGroup(groupPosition);
        // a section is dirty until its items are loaded, and again after the cache changed
        if (group != null && group.isDirty()) {
            // A dirty section rebuilds its adapter before its header and count are drawn.
            group.refreshAdapter(false);
        }
        final View layout = view.findViewById(R.id.category_layout);
        // Sections without a header, such as the folders group, show only their items.
        if (group == null || !group.isShowingHeader()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.text_category_name)).setText(group.getKey());
            ((TextView) view.findViewById(R.id.text_category_count)).setText("(" + group.getCount() + ")");
            ((ImageView) view.findViewById(R.id.category_item_expand_image)).setImageDrawable(
                    isExpanded ? DrawableTinter.getCollapseIcon(context) : DrawableTinter.getExpandIcon(context));
        }
        return view;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
            final View convertView, final ViewGroup parent) {
        final int columns = DisplayUtils.getColumnCount();
        final TableRow row = convertView instanceof TableRow ? (TableRow) convertView : new TableRow(parent.getContext());
        // The weight sum keeps a short last row at the width of full rows' cells.
        row.setWeightSum(columns);
        // The tag is rewritten on every bind because a recycled row may now sit at a different
        // group and row.
        row.setTag(new int[] {groupPosition, childPosition});
        // Example with 10 items and 4 columns: row 2 gets min(4, 10 - 8) = 2 cells.
        final int cells = Math.min(columns, provider.getGroupCount(groupPosition) - childPosition * columns);
        // A recycled row that held more cells is trimmed to the new cell count.
        while (row.getChildCount() > cells) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        for (int i = 0; i < cells; i++) {
            final View cell = row.getChildAt(i);
            // getChildAt returns null past the current children, so the provider receives either
            // an existing cell or null.
            final View bound = provider.getView2(groupPosition, childPosition * columns + i, cell);
            // Only a view that is not already in the row gets this adapter's click handler and is
            // inserted at index i with width 0 and weight 1, so each cell takes 1/columns of the
            // row.
            if (bound != cell) {
                bound.setOnClickListener(this);
                row.addView(bound, i, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return row;
    }
}
