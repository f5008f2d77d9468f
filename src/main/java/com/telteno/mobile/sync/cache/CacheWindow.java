package com.telteno.mobile.sync.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.FilterManager;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

/**
 * Window over a list of media row IDs that loads the items from the local database on demand.
 */
public final class CacheWindow {
    /** Object representing empty media and returned if the position does not point to an item. */
    private static final ContentMedia EMPTY_MEDIA = new ContentMedia("/me/files/", "",
            null, null, null, "", null, "", null, "",
            "", 0L, 0L);

    /** Listener notified when the ID array has been loaded. */
    Refreshable listener;

    /** Handler used to post load results. */
    final Handler mainHandler = new Handler();

    /** Query clauses; when null, the active filters are used. */
    private List sources;

    /** Handler for delayed refresh requests. */
    private final Handler delayHandler = new Handler();

    /** Timestamp when refresh was last requested while loading. */
    long lastRefreshTime = 0;

    /** Instance id used in the log tag. */
    private final String instanceId;

    /** Set as a custom title for this cache window. */
    private String customTitle;

    /** Last requested position in the file id array. */
    protected  int position;

    /** Paging slice size. */
    int pageIndex = 0;

    /** True when the users' sources are shown. */
    private boolean showingSources = false;

    /** Whether media is fetched automatically. */
    private boolean autoFetch = true;

    /** Thread loading the ID array; null when idle. */
    Thread loadThread;

    /** True when this cache window is cancelled. */
    private boolean cancelled = false;

    /** Current collection; null if none is set. */
    ContentMedia collection = null;

    /** Row IDs of the listed items. */
    long[] fileIds = new long[0];

    /** Current parent folder. Defaults to null. */
    ContentMedia parentFolder = null;

    private boolean pendingUpdate = false;

    private boolean pendingRedraw = false;

    /** Index of the currently active file. */
    private int activePosition = -1;

    boolean showingCollections = false;

    boolean showingCollaborations = false;

    /** Sort order in which collections are shown. */
    private boolean ascending = true;

    /** True if any cached media of the loaded IDs is a matching item. */
    boolean hasMatchingItem = false;

    private SortOrder sortOrder = null;

    /** Local cache database. */
    final SQLiteDatabase database;

    /** Cached ContentMedia objects. */
    ContentMediaCache mediaCache;

    /**
     * Applies a loaded ID array and notifies the listener.
     */
    static void setFileIds(CacheWindow cache, long[] ids) {
        // Sets the matching flag only from media already in the cache; IDs that are not cached
        // count as not matching.
        boolean matching = false;
        if (cache.mediaCache != null) {
            for (int i = 0; i < ids.length; i++) {
                ContentMedia media = cache.mediaCache.peekMedia(ids[i]);
                if (media != null && media.isRegularEntry()) {
                    matching = true;
                    break;
                }
            }
        }
        cache.hasMatchingItem = matching;
        cache.fileIds = ids;
        cache.updateActivePosition();
        if (cache.listener != null) {
            cache.listener.onRefresh();
        }
        // Clearing loadThread last ends isLoading, so a refresh requested during the load can
        // start a new one.
        cache.loadThread = null;
    }

    /**
     * Posts a loaded ID array to the main handler.
     */
    static void postFileIds(CacheWindow cache, long[] ids, int position) {
        // Results are posted to the main handler so that fileIds and the listener are updated on
        // the thread that created this window.
        cache.mainHandler.post(new MediaLoadTask(cache, ids, position));
    }

    /**
     * Create a new CacheWindow Interface.
     * @param db Database where to read items
     */
    public CacheWindow(final SQLiteDatabase db) {
        // Field initializers have already run at this point, so mediaCache is always null and a
        // new cache is always created.
        if (mediaCache == null) {
            mediaCache = new ContentMediaCache(db);
        }
        database = db;
        // The part of Object.toString after '@' is the identity hash, which gives each instance
        // its own log tag.
        instanceId = super.toString().split("@")[1];
    }

    /**
     * Cancels pending refresh.
     */
    public void cancel() {
        cancelled = true;
    }


    public void setSortOrder(SortOrder order) {
        sortOrder = order;
    }

    /**
     * Prepares this cache window to list collections.
     */
    public void showCollections(boolean sortOrder) {
        showingCollections = true;
        ascending = sortOrder;
        mediaCache.showFolders();
    }

    public void showCollaborations() {
        showingCollaborations = true;
        mediaCache.showCollaborations();
    }

    /**
     * Sets the collection whose items are listed.
     */
    public void setCollection(ContentMedia folder) {
        collection = folder;
        mediaCache.setFolderKey(getCollectionPath());
    }

    /**
     * Sets the parent folder, resets the position and schedules an immediate refresh.
     */
    public void showFolder(ContentMedia folder) {
        parentFolder = folder;
        position = 0;
        scheduleRefresh(0L);
    }

    /**
     * Gets the number of IDs in this window.
     * @return The number of items this object refers to.
     */
    public int getCount() {
        return fileIds.length;
    }

    /**
     * Gets the id at the index if possible i.e. if it will not overflow an
     * <code>ArrayIndexOutOfBoundsException</code>.
     *
     * @param index  index of an element of the list
     * @return id of media corresponding to index; {@code 0} otherwise
     */
    public static long getIdAt(long[] ids, int index) {
        long id = 0;
        if (0 <= index && index < ids.length) {
            id = ids[index];
        }
        return id;
    }

    /**
     * Reloads the item IDs on a background thread.
     */
    final void reload() {
        cancelled = false;
        // The result is discarded; the call only resolves the sources, falling back to the active
        // filters when none are set.
        getSources().isEmpty();

        final String syncKey;
        if (this.parentFolder != null) {
            if (showingCollections || collection != null) {
                Logger.logWarn(getLogTag(), "Parent folder is set while showing collections.");
            }
            if (showingCollaborations) {
                Logger.logWarn(getLogTag(), "Parent folder is set while showing collaborations.");
            }
            syncKey = getParentFolderPath();
        } else {
            // An empty sync key means there is no parent folder filter.
            syncKey = "";
        }

        final boolean showSources = isShowingSources();
        final boolean fetchMedia = isAutoFetch();
        // These fields are copied into locals so the background task sees one consistent snapshot
        // even if they change while it is loading.
        final boolean showingCollections = this.showingCollections;
        final int activePosition = position;
        final String collectionPath = getCollectionPath();
        final SortOrder sortOrder = this.sortOrder;
        final int size = pageIndex;

        // Run a thread that updates the item cache.
        loadThread = new Thread(new FolderRefreshTask(this, showSources,
                syncKey, fetchMedia, activePosition, size,
                collectionPath, sortOrder, showingCollections, ascending,
                showingCollaborations));

        loadThread.start();
    }

    /**
     * Gets the path of the current collection.
     * @return  the path of the current collection or {@code null} if no collection is set
     */
    private String getCollectionPath() {
        return collection != null ? collection.path : null;
    }

    /**
     * Fetches item row IDs from the local database; returns null if cancelled.
     */
    static synchronized long[] fetchFileIds(CacheWindow cache, SQLiteDatabase db, String syncKey, boolean fetchFolders,
            boolean fetchFiles, List sources,
            int offset, int limit, String collectionPath, SortOrder sortOrder) {

        if (cache.cancelled) {
            Logger.logDebug("CacheWindow", "CacheWindow query is cancelled. Skip row ID fetch.");
            return null;
        }

        System.currentTimeMillis();
        long[] ret = null;
        final FileQuery query;
        // In a collection, list-item ids are read from the offset with no limit. Otherwise a page
        // of row ids is read from the offset, with up to limit rows.
        if (collectionPath != null) {
            if (fetchFolders) {
                query = new FileQuery(QueryType.LIST_FOLDER_ITEM_ID, sources);
            } else {
                query = new FileQuery(QueryType.LIST_FILE_ITEM_ID, sources);
            }
            query.setListId(collectionPath);
            query.setSortOrder(sortOrder);
            ret = SyncDatabase.getRowIds(db, query, offset);
        } else {

            // fetchFiles false returns folders only, fetchFolders false returns files only, and
            // both true return both.
            if (!fetchFiles) {
                query = new FileQuery(QueryType.FOLDER_ROW_ID, sources);
            } else if (!fetchFolders) {
                query = new FileQuery(QueryType.FILE_ROW_ID, sources);
            } else {
                query = new FileQuery(QueryType.FILE_AND_FOLDER_ROW_ID, sources);
            }

            query.setFolderPath(syncKey);
            query.setListId(collectionPath);
            query.setSortOrder(sortOrder);
            ret = SyncDatabase.getRowIdsPage(db, query, offset, limit);
        }
        return ret;
    }

    /**
     * Fetches the ids of collections from the local database; returns null if cancelled.
     */
    static synchronized long[] fetchCollectionIds(CacheWindow cache, SQLiteDatabase db, int position, boolean fetchFiles,
            SortOrder sortOrder) {

        if (cache.cancelled) {
            Logger.logDebug("CacheWindow", "CacheWindow query is cancelled. Skip ID fetch.");
            return null;
        }

        final long startTime = System.currentTimeMillis();
        // ret is assumed non-null here; the length is logged right after.
        long[] ret = SyncDatabase.getListRowIds(db, fetchFiles, sortOrder);

        long time = System.currentTimeMillis() - startTime;
        Logger.logDebug("CacheWindow", "Collections ID array fetched for position " + position + " containing "
                + ret.length + " files took (ms): " + time);
        return ret;
    }

    /**
     * Fetches the ids of collaborations from the local database; returns null if cancelled.
     */
    static synchronized long[] fetchCollaborationIds(CacheWindow cache, SQLiteDatabase db, SortOrder sortOrder) {

        if (cache.cancelled) {
            Logger.logDebug("CacheWindow", "CacheWindow query is cancelled. Skip ID fetch.");
            return null;
        }

        final long startTime = System.currentTimeMillis();
        long[] ret = SyncDatabase.getCollaborationRowIds(db, sortOrder);

        long time = System.currentTimeMillis() - startTime;
        Logger.logDebug("CacheWindow", "Collaborations ID array fetched containing " + ret.length + " files took (ms): "
                + time);
        return ret;
    }

    /**
     * Adds query clauses.
     */
    public void addSources(List sources) {
        // The first list passed in is kept by reference, and later calls add into it, so the
        // caller's list is changed.
        if (this.sources == null) {
            this.sources = sources;
        } else {
            this.sources.addAll(sources);
        }
    }

    /**
     * Gets the query clauses this cache window includes.
     * @return the objects in this list filter.
     */
    final List getSources() {
        // If sources are set, use them. If not, use the active filters.
        return this.sources == null ? FilterManager.getActiveFilters() : this.sources;
    }

    /**
     * Sets custom title that overrides all processing in getTitle().
     * @param title the custom title
     */
    public void setTitle(String title) {
        customTitle = title;
    }

    /**
     * Gets the title of the refreshable list.
     * Defaults to localized label of first source.
     */
    public String getTitle(Context context) {
        String title = "";
        if (customTitle != null) {
            title = customTitle;
        } else if (sources != null) {
            if (sources != null && ! sources.isEmpty()) {
                title = ((SqlClause) sources.get(0)).getLabel(context);
            }
            // The literal "Web" label is replaced with a localized title.
            if (title.equals("Web")) {
                title = context.getResources().getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE);
            }
        } else if (showingSources) {
            // A null, empty or "devices" title falls back to the generic sources title. The == ""
            // check only matches the same interned instance.
            if (parentFolder == null || parentFolder.title == null || (parentFolder.title == "") || parentFolder.title.equals("devices")) {
                title = context.getResources().getString(R.string.GRIDVIEW_SOURCES_TITLE);
            } else if (parentFolder.backupInfo != null) {
                title = parentFolder.backupInfo.getDisplayName(context);
            } else {
                title = ContentMedia.getDisplayTitle(context, parentFolder);
            }
        } else if (showingCollections) {
            title = context.getResources().getString(R.string.COLLECTIONS);
        } else if (showingCollaborations) {
            title = context.getResources().getString(R.string.GROUP_SPACES_TITLE_ANDROID);
        } else if (collection != null) {
            title = collection.displayName;
        } else {
            // Null is returned when no mode applies; callers must handle it.
            title = null;
        }
        return title;
    }

    public void setPageIndex(int pageSize) {
        if (pageIndex != pageSize) {
            pageIndex = pageSize;
            mediaCache.setPageSize(pageSize);
        }
    }

    /**
     * Set listener that gets notified when the ID array has been loaded.
     */
    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * Unregister a refreshable listener.
     */
    public void removeListener(Refreshable listener) {
        // This throws NullPointerException if no listener is set.
        if (this.listener.equals(listener)) {
            this.listener = null;
        }
    }

    /**
     * Gets the media at the given position, reading it from the database on a cache miss.
     * @param pos Index in the file id array
     * @return the media at the position or the empty media if none is found
     */
    public ContentMedia getMediaAt(int pos) {
        // Reading an item records its position, and that position is then used as the starting
        // point for the next reload.
        this.position = pos;
        long id = getIdAt(fileIds, pos);
        // Id 0 stands for an out-of-range position, and EMPTY_MEDIA is returned for it.
        if (id != 0) {
            ContentMedia media = mediaCache.peekMedia(id);
            if (media == null) {
                // A cache miss resets pageIndex to 0 before the reload, which starts a new load
                // when none is pending or running.
                pageIndex = 0;

                if (!hasPendingRefresh() && !isLoading()) {
                    reload();
                }

                // The table read depends on the mode: lists when showing collections, files when
                // no collection is set, and list items otherwise.
                if (showingCollections) {
                    Logger.logDebug("CacheWindow", "getFileFromDBById: Fsio list " + id);
                    media = SyncDatabase.findListByRowId(id, database);
                } else if (getCollectionPath() == null) {
                    Logger.logDebug("CacheWindow", "getFileFromDBById: file " + id);
                    media = SyncDatabase.findByRowId(id, database);
                } else {
                    Logger.logDebug("CacheWindow", "getFileFromDBById: fsio list item mapping " + id);
                    media = SyncDatabase.findByListItemId(Long.valueOf(id), database);
                }

                if (media == null) {
                    media = EMPTY_MEDIA;
                } else {
                    // If file is found in dB, add it to the cache
                    mediaCache.putMedia(id, media);
                }
            }
            return media;
        } else {
            return EMPTY_MEDIA;
        }
    }

    /**
     * Get ContentMedia from database by row id and notify the listener by callback if file
     * is loaded immediately.
     * @param index Index from where to load content
     * @param listener target which gets notified by callback when we have fetched
     * the content of the selected index.
     * @return Last known version of given media.
     */
    public ContentMedia getMediaAtPosition(final int index, final MediaLoadListener listener) {
        // Position 0 is only recorded when the array has exactly one item; otherwise index 0
        // leaves the recorded position unchanged.
        if (index > 0 || fileIds.length == 1) {
            this.position = index;
        }

        final long id = getIdAt(fileIds, index);
        ContentMedia value;
        if (id == 0) {
            // A reload is only triggered when the missing id is at the recorded position.
            if (position == index) {
                pageIndex = 0;
                if (!hasPendingRefresh() && !isLoading()) {
                    reload();
                }
            }
            value = EMPTY_MEDIA;
        } else {
            value = mediaCache.getMedia(index, id, listener);
            if (value == null) {
                value = EMPTY_MEDIA;
            }
        }

        return value;
    }


    /**
     * Posts a delayed refresh task.
     * @param delayMillis The time after which this task is run.
     */
    private void scheduleRefresh(long delayMillis) {
        delayHandler.postDelayed(new TimestampUpdateTask(this), delayMillis);
    }

    /**
     * Returns true if there is a pending refresh waiting in the delayHandler.
     * @return true if there is a pending refresh waiting in the delayHandler.
     */
    private boolean hasPendingRefresh() {
        // This relies on the refresh task being posted as what=0, since postDelayed Runnables are
        // posted with what 0.
        return delayHandler.hasMessages(0);
    }

    /**
     * Gets the index of the currently active position in displayed order.
     * @return Position in displayed order.
     */
    public int getActivePosition() {
        return activePosition;
    }

    /**
     * Updates the active file file and its position.
     * @param media The newly active file.
     */
    public void updateActiveFile(ContentMedia media) {
        mediaCache.setCurrentMedia(media);
        updateActivePosition();
    }

    /**
     * Return  active file.
     */
    public ContentMedia getActiveFile() {
        return mediaCache.getCurrentMedia();
    }

    /**
     * Sets the parent folder of currently shown items.
     * @param parent Parent folder of currently shown items.
     */
    public void setParentFolder(ContentMedia parent) {
        parentFolder = parent;
    }

    /**
     * Gets the parent folder path for search query filters.
     * @return Path of parent folder.
     */
    public String getParentFolderPath() {
        return parentFolder == null ? "" : parentFolder.getApiPath();
    }

    /**
     * Gets the shared folder path. This is non-null only if the parent folder is a collaboration.
     * @return Shared folder path if this cache window has a collaborative parent folder.
     */
    public String getSharedFolderPath() {
        return parentFolder != null && parentFolder.isCollaboration() ? parentFolder.getApiPath() : null;
    }

    /**
     * Updates the active position of the file.
     */
    final void updateActivePosition() {
        ContentMedia media = mediaCache.getCurrentMedia();
        if (media != null) {
            activePosition = indexOf(media);
            if (activePosition == -1) {
                Logger.logWarn("CacheWindow", "updateActiveFilePosition failed for " + media.displayName
                        + " array size " + fileIds.length + " refresh pos " + position);
            }
        }
    }

    /**
     * Return the index of the item with matching ID.
     * @param item
     * @return index of matching item or -1 if none match
     */
    public int indexOf(ContentMedia item) {
        int index = -1;
        if (item != null && fileIds != null) {
            for (int i = 0; i < fileIds.length; i++) {
                // IDs are matched against the media's effective time rather than a row id.
                if (fileIds[i] == item.getLastSyncTime()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public boolean isShowingSources() {
        return showingSources;
    }

    public void setShowingSources(boolean sources) {
        this.showingSources = sources;
    }

    protected boolean isAutoFetch() {
        return autoFetch;
    }

    public void disableAutoFetch() {
        this.autoFetch = false;
    }

    public void setIds(long[] id) {
        mediaCache.markStale(id);
    }

    public void requestRefresh() {
        if (isLoading()) {
            // When a load is running, the refresh is pushed back. For example, a request at t=5000
            // while loading schedules the refresh 2000 ms later, at 7000; after that, refreshes
            // run immediately, since the delay is clamped at 0.
            lastRefreshTime = System.currentTimeMillis();
        }
        if (!hasPendingRefresh()) {
            scheduleRefresh(Math.max(lastRefreshTime + 2000 - System.currentTimeMillis(), 0));
        }
    }

    /**
     * Refresh the cache window.
     * @param immediate If true, requests immediate reload of cache window.
     */
    public void refresh(boolean immediate) {
        // An immediate refresh skips the pending and loading checks, so a second load can start
        // while one is still running.
        if (immediate) {
            reload();
        } else {
            requestRefresh();
        }
    }

    /**
     * Gets the id string for debugging purposes.
     * @return the id string for debugging purposes.
     */
    final String getLogTag() {
        return "CacheWindow@" + instanceId;
    }

    /**
     * Are we currently fetching files from the DB? To prevent multiple clashing fetches.
     * @return Returns true if we are currently fetching files from the DB.
     */
    private boolean isLoading() {
        return loadThread != null;
    }

}
