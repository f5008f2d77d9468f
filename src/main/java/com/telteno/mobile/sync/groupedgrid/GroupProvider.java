/*
 * Turns a set of groups into grid sections, each a GroupSection wrapping a GridColumnAdapter over
 * its own CacheWindow. start() runs FilterInitTask: loadFilters runs in doInBackground, then
 * onPostExecute clears the sections and calls initGroups. initGroups walks hasGroupAt and
 * getGroupItems from index 0, ties each window to the current media, sort order and filters, and
 * reports the section count to the listeners. The started flag blocks a second start and pauses
 * updateSelection until that rebuild ends. Position queries treat header-showing sections as one
 * flat index range.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.CompositeFilter;
import com.telteno.mobile.sync.FileTypeFilterOption;
import com.telteno.mobile.sync.FolderNameFilter;
import com.telteno.mobile.sync.GridColumnAdapter;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.DisplayUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GroupProvider {

    protected final Context context;
    private final SQLiteDatabase database;
    private String searchText;
    protected ContentMedia currentMedia;
    private final SelectionManager mediaManager;
    /**
     * Set by start() and cleared after onPostExecute rebuilds. While true, start() only logs,
     * updateSelection does nothing, and addGroup adds sections even when their key already exists.
     */
    boolean started = false;
    private GroupSection activeGroup;
    /**
     * Must be set before start(), because initGroups calls it with no null check. The secondary
     * listener is optional and changes how count changes and updateSelection behave.
     */
    GroupListener listener;
    GroupListener secondaryListener;
    /**
     * Bound to the looper of the thread that builds the provider. Every GroupCallback of this
     * provider posts here, so clearing it cancels a pending notice from any section.
     */
    final Handler handler = new Handler();
    /**
     * When true, each build inserts a folder section at index 0 and shifts every group one slot
     * right. Setting the media or the search text turns it on.
     */
    private boolean needsRefresh = false;

    /**
     * GroupSection objects in display order, folder section first when present; flat positions in
     * getMediaAt and getActivePosition follow this order.
     */
    private final List groupHolders = new ArrayList();
    private SortOrder sortOption = SortOrder.DATE_CREATED_DESC;
    private List extraItems = null;

    public GroupProvider(
            final Context context,
            final SQLiteDatabase database) {

        this.context = context;
        this.database = database;
        this.mediaManager = SyncApplication.getSharedCache();
    }

    public GroupProvider(
            final List fileTypes,
            final SortOrder sortOrder,
            final Context context,
            final SQLiteDatabase database) {

        this.extraItems = fileTypes;
        this.context = context;
        this.database = database;
        this.mediaManager = SyncApplication.getSharedCache();
        this.sortOption = sortOrder;
    }

    protected final SQLiteDatabase getDatabase() {
        return database;
    }

    public final void setCurrentMedia(final ContentMedia media) {
        this.currentMedia = media;

        // Media that is not an Fsio list, is a collaboration, or has the shared local list path
        // turns on the folder section; other media leave the flag as it was.
        if (!this.currentMedia.isFsioList()
                || this.currentMedia.isCollaboration()
                || this.currentMedia.path.equals("/locallist/shared")) {
            this.needsRefresh = true;
        }
    }

    public final void setMediaFile(final DeviceFolder source) {
        // The folder is resolved by its files path in this provider's database, and the folder
        // section is requested whatever the lookup returns.
        this.currentMedia = SyncDatabase.findByParentAndName(source.getFilesPath(), database);
        this.needsRefresh = true;
    }

    public final ContentMedia getCurrentMedia() {
        return currentMedia;
    }

    public final void setSearchText(final String filter) {
        this.searchText = filter;
        this.needsRefresh = true;
    }

    public final void setListener(final GroupListener listener) {
        this.listener = listener;
    }

    public final void setSecondaryListener(final GroupListener listener) {
        this.secondaryListener = listener;
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            section.resetMode();
        }
    }

    public final void start() {
        if (!started) {
            started = true;
            new FilterInitTask(this).executeCompat(new Void[0]);
        } else {
            Logger.logWarn("GroupProvider", "Attempted to start loading groups when already started.");
        }
    }

    protected final SortOrder getSortOption() {
        return sortOption;
    }

    /**
     * Builds sections into groupHolders and reports the size to both listeners. It is called by
     * the init task, and by updateSelection when needsReinit asks.
     */
    private void initGroups() {
        final long startTime = System.currentTimeMillis();
        // A search text that is set but empty skips the build, yet the listeners below still get
        // the current size.
        if (isSearchValid()) {
            if (needsRefresh) {
                // The folder section reads the application's main database rather than this
                // provider's. Position -1 puts it at index 0, with only the search header as its
                // filter.
                final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                final SQLiteDatabase database = app.getMainDatabase();
                GroupSection section = new GroupSection();
                CacheWindow source
                        = new CacheWindow(database);
                source.setShowingSources(true);
                source.disableAutoFetch();
                source.setTitle(context.getResources().getString(
                        R.string.SORTING_LABEL_FOLDERS_TITLE));
                addGroup(-1, section, source, getFilterHeaders());
            }

            // Indices run 0, 1, 2 until hasGroupAt first returns false; e.g. three groups give
            // calls for 0, 1 and 2, then a stop at 3. Each source list is the subclass items
            // followed by the shared filters.
            boolean hasMore = hasGroupAt(0);
            int i = 0;

            while (hasMore) {
                final List sources = new ArrayList();
                final List items = getGroupItems(i);

                if (items != null) {
                    sources.addAll(items);
                }

                final List filters = getFilterItems();
                if (filters != null) {
                    sources.addAll(filters);
                }

                final CacheWindow mediaSource = createGroupAdapter(i);
                final GroupSection section = createGroup(i);
                addGroup(i, section, mediaSource, sources);
                hasMore = hasGroupAt(++i);
            }
            Logger.logDebug("GroupProvider", "initGroups took " + (System.currentTimeMillis() - startTime));
        } else {
            Logger.logDebug("GroupProvider", "initGroups skipped due to too short search string.");
        }
        this.listener.onGroupsUpdated(getGroupSize());
        if (secondaryListener != null) {
            secondaryListener.onGroupsUpdated(getGroupSize());
        }
    }


    /**
     * Points a window at the current media, sources and sort, and keys the section by the window
     * title. Unless the section is skipped as a duplicate, it is inserted and given an adapter.
     */
    private void addGroup(final int position,
            final GroupSection section,
            final CacheWindow mediaSource,
            final List sources) {

        final List mediaTypes = new ArrayList();

        if (currentMedia != null) {
            if (currentMedia.isFsioList()) {
                mediaSource.setCollection(currentMedia);
            } else {
                mediaSource.setParentFolder(currentMedia);
            }
        }

        if (sources != null) {
            mediaTypes.addAll(sources);
        }

        mediaSource.addSources(mediaTypes);
        mediaSource.setSortOrder(sortOption);

        // A section keeps only its first non-null key, so this title is what duplicate checks
        // compare.
        section.setKey(mediaSource.getTitle(context));

        // While loading, every section is added. Otherwise a section whose key already exists is
        // skipped, so a rebuild from updateSelection does not double the groups.
        boolean add = started || !groupHolders.contains(section);

        if (add) {
            // With the folder section on, group i goes to index i + 1 and the folder section's -1
            // becomes 0; e.g. group 2 lands at index 3. Without it, group i goes to index i.
            groupHolders.add(position + (needsRefresh ? 1 : 0), section);

            final GridColumnAdapter adapter = new GridColumnAdapter(mediaSource,
                    context, new GroupCallback(this, section), this.mediaManager);

            if (isGroupingEnabled() || searchText != null) {
                adapter.enableLabelsAlways();
            }

            section.setAdapter(adapter);

            // The folder section gets no limit; Integer.MIN_VALUE from getGroupLimit leaves the
            // count to the adapter.
            if (position != -1) {
                int limit = getGroupLimit(position);
                if (limit > Integer.MIN_VALUE) {
                    section.setCount(limit);
                }
            }
        }
    }

    protected List getGroupItems(final int position) {
        return null;
    }

    protected GroupSection createGroup(final int position) {
        return new GroupSection();
    }

    protected int getGroupLimit(final int position) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns null when neither file types nor search text are set. Otherwise it returns one
     * CompositeFilter with each non-null file type enabled, then a FolderNameFilter if there is a
     * search.
     */
    protected final List getFilterItems() {
        List<Object> sources = null;

        if (extraItems != null || searchText != null) {
            sources = new ArrayList<Object>();
            final CompositeFilter filter = new CompositeFilter();
            if (extraItems != null) {
                final Iterator iterator = extraItems.iterator();
                while (iterator.hasNext()) {
                    FileTypeFilterOption option = (FileTypeFilterOption) iterator.next();
                    if (option != null) {
                        filter.enableFileType(option);
                    }
                }
            }

            sources.add(filter);
            sources.addAll(getFilterHeaders());
        }

        return sources;
    }

    private List getFilterHeaders() {
        final List sources = new ArrayList();
        if (searchText != null) {
            FolderNameFilter filter = new FolderNameFilter();
            filter.setFolderName(searchText);
            sources.add(filter);
        }
        return sources;
    }

    final boolean isSearchValid() {
        return searchText == null || searchText.length() >= 1;
    }

    private final class FilterInitTask extends CompatAsyncTask<Void, Void, Void> {

        final GroupProvider owner;

        FilterInitTask(final GroupProvider owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final long startTime = System.currentTimeMillis();
            if (owner.isSearchValid()) {
                owner.loadFilters();
                Logger.logDebug("GroupProvider", "initFilters took " + (System.currentTimeMillis() - startTime));
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Clearing first makes each start a full rebuild. started is reset only after
            // initGroups, so every section of this pass is added even if its key repeats.
            owner.groupHolders.clear();
            owner.initGroups();
            owner.started = false;
        }
    }

    /**
     * loadFilters runs before the build's first hasGroupAt call. hasGroupAt must be true for a run
     * of indices from 0, because the build stops at the first false.
     */
    protected abstract void loadFilters();
    protected abstract boolean hasGroupAt(final int groupIndex);

    protected CacheWindow createGroupAdapter(final int position) {
        return new CacheWindow(database);
    }

    public final Object getItem2(final int groupIndex, final int position) {
        return ((GroupSection) groupHolders.get(groupIndex)).getAdapter().getItem(position);
    }

    public final ContentMedia getMedia(final int groupIndex, final int position) {
        final ContentMedia media = ((GroupSection) groupHolders.get(groupIndex)).getAdapter().getMedia(position);
        return media;
    }

    /**
     * Sections with a file type filter are capped at columns times the STREAMS_ROW_COUNT resource;
     * e.g. 3 columns and 2 rows cap a 20-item section at 6. Other sections report their full
     * count.
     */
    public final int getGroupCount(final int groupIndex) {
        int size;
        if (((GroupSection) groupHolders.get(groupIndex)).hasFilter()) {
            int columns = DisplayUtils.getColumnCount();
            int maxSize = (int) (columns * context.getResources().getInteger(R.integer.STREAMS_ROW_COUNT));
            size = Math.min(((GroupSection) groupHolders.get(groupIndex)).getCount(),maxSize);
        } else {
            size = ((GroupSection) groupHolders.get(groupIndex)).getCount();
        }
        return size;
    }

    public final View getView2(
            final int groupIndex,
            final int position,
            final View layout) {

        return ((GroupSection) groupHolders.get(groupIndex)).getAdapter().getView(position, layout, null);
    }

    public final int getGroupSize() {
        return groupHolders.size();
    }

    final boolean hasSecondaryListener() {
        return secondaryListener != null;
    }

    public final GroupSection getGroup(final int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groupHolders.size()) {
            return null;
        }

        return (GroupSection) groupHolders.get(groupIndex);
    }

    public boolean isGroupingEnabled() {
        return false;
    }

    /**
     * Skipped while started is true. Otherwise it optionally rebuilds, removes the ids from every
     * section and marks each dirty; with a secondary listener it then clears and refreshes the
     * active section.
     */
    public final void updateSelection(final long[] list) {

        if (!started) {
            if(needsReinit(list)) {
                initGroups();
            }
            Iterator iterator = groupHolders.iterator();
            while (iterator.hasNext()) {
                GroupSection group = (GroupSection) iterator.next();
                group.updateSelection(list);
            }

            if (hasSecondaryListener() && activeGroup != null) {
                activeGroup.refreshAdapter(true);
            }
        }
    }

    protected boolean needsReinit(final long[] list) {
        return false;
    }

    public final void setSelectionMode(final boolean on) {
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection group = (GroupSection) iterator.next();
            group.getAdapter().setThumbnailsEnabled(on);
        }
    }

    public final void clearSelection() {
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection group = (GroupSection) iterator.next();
            group.getAdapter().markDirty();
        }
    }

    public final void setMediaSelected(final ContentMedia media, final boolean selected) {
        mediaManager.setSelected(media, selected);
    }

    /**
     * Sums every section, including those with a hidden header.
     */
    public final int getTotalCount() {
        int count = 0;
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            count += section.getCount();
        }

        return count;
    }

    /**
     * GroupSection hides the header when its window reports showing sources, as the folder
     * section's window is set to, so such sections drop out here.
     */
    public final int getVisibleCount() {
        int count = 0;
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            if (section.isShowingHeader()) {
                count += section.getCount();
            }
        }

        return count;
    }

    public final void refreshGroups() {
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            section.clearItems();
        }
    }

    /**
     * Walks header-showing sections, skipping each count until the position falls inside one; e.g.
     * counts 4 and 5 with position 6 give item 2 of the second section. Past the end, the result
     * stays null.
     */
    public final ContentMedia getMediaAt(final int position) {
        int curSec = 0;
        ContentMedia media = null;
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            if (!section.isShowingHeader()) {
                continue;
            }
            int secCount = section.getCount();
            if (curSec + secCount <= position) {
                curSec += secCount;
            } else {
                section.updateMode(true);
                media = section.getMedia(position - curSec);
                if (media.isLocalTimestampUnset()) {
                    section.refreshAdapter(false);
                }
                break;
            }
        }
        return media;
    }

    /**
     * Needs an active section, which only a successful setActiveFullscreenFile sets.
     */
    public final ContentMedia getActiveMedia() {
        return activeGroup.getSelectedMedia();
    }

    /**
     * Adds the counts of header-showing sections before the active one to its selected position;
     * e.g. counts 4 and 5 with the second active at 1 give 5. Returns -1 when there is no
     * selection there.
     */
    public final int getActivePosition() {
        int position = 0;
        boolean found = false;
        final Iterator iterator = groupHolders.iterator();
        while (iterator.hasNext()) {
            GroupSection section = (GroupSection) iterator.next();
            if (!section.isShowingHeader() || found) {
                continue;
            }
            if (section == activeGroup && section.getSelectedMedia() != null) {
                int secPos = section.getSelectedPosition();
                if (secPos != -1) {
                    found = true;
                    position += secPos;
                    if (section.isDirty()) {
                        section.refreshAdapter(false);
                    }
                }
            } else {
                position += section.getCount();
            }
        }
        return found ? position : -1;
    }

    /**
     * Selects the media in the first header-showing section holding it, makes that section active,
     * and deselects all others. If none holds it, all are deselected and the active section is
     * unchanged. Null or unstamped media only log.
     */
    public final void setActiveFullscreenFile(final ContentMedia media) {

        if (media != null && !media.isLocalTimestampUnset()) {
            boolean hasMedia = false;
            final Iterator iterator = groupHolders.iterator();
            while (iterator.hasNext()) {
                GroupSection section = (GroupSection) iterator.next();
                if (!section.isShowingHeader()) {
                    continue;
                }

                if (!hasMedia) {
                    int secPos = section.indexOfMedia(media);
                    if (secPos != -1) {
                        hasMedia = true;
                        section.selectMedia(media);
                        activeGroup = section;
                    } else {
                        section.selectMedia(null);
                    }
                } else {
                    section.selectMedia(null);
                }
            }

            if (!hasMedia) {
                Logger.logDebug("GroupProvider", "setActiveFullscreenFile failed");
            }
        } else {
            Logger.logDebug("GroupProvider", "setActiveFullscreenFile failed (null)");
        }
    }

    public final void clearMediaSelection() {
        mediaManager.clearSelections();
    }

    public final boolean isMediaSelected(final ContentMedia media) {
        return mediaManager.isSelected(media);
    }
}
