/*
 * Shows media as an expandable grid of groups, choosing how items are grouped from the fragment
 * arguments, and routes taps, multi-touch, scrolling and change notices to the adapter and the
 * activity. The instance is retained, so onAttach builds the GroupProvider and GroupedGridAdapter
 * only once. onStart then looks up the sticky grid, seek bar and notification text in the activity
 * and attaches the adapter and callbacks. onResume refreshes the title, padding, scroll position
 * and empty text. Flings turn the adapter's fetching off, and an idle or stalled scroll turns it
 * back on and rebinds the visible rows. Any method that touches gridView needs onStart to have run
 * first.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.FileTypeFilterOption;
import com.telteno.mobile.sync.GridColumnAdapter;
import com.telteno.mobile.sync.GridSeekBar;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SortOrder;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.dialogs.OperationSelectionDialogFragment;
import com.telteno.mobile.sync.dialogs.SortOptionsDialogFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class GroupedGridFragment extends MainFragment implements AbsListView.OnScrollListener {

    final static String TAG = GroupedGridFragment.class.getSimpleName();
    /**
     * Passed as the dialog tag, so the expand/collapse dialog is shown with no tag.
     */
    static final String noTag = null;

    GroupedGridAdapter groupAdapter;
    GroupedGridView gridView;
    StickyHeaderGridView stickyGridView;
    private TextView notificationText;
    private GridSeekBar seekBar;
    private FrameLayout seekBarLayout;
    private boolean resumed = false;
    /**
     * First visible flat position. It is read from saved state in onCreate and taken again in
     * onPause, and onResume posts a scroll restore when it is above zero.
     */
    int lastScrollPosition;
    /**
     * Pixel top of the first child view, taken in onPause together with lastScrollPosition.
     */
    int lastScrollOffset;
    /**
     * lastFirstVisibleItem and lastScrollTime are the last sample used by the throttle in
     * onScroll.
     */
    private int lastFirstVisibleItem;
    private long lastScrollTime;
    GroupProvider groupProvider;

    /**
     * While this equals -2, updateNavigation shows the activity's progress indicator; any other
     * value hides it.
     */
    int expandState = -2;

    /**
     * Selects the grid items lying between the two pointers of a multi-touch gesture.
     */
    final void onMultiTouch(MotionEvent event) {
        // Acts only on a second pointer going down while the action menu is shown; every other
        // event is ignored.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_POINTER_DOWN
            && event.getPointerCount() > 1 && MainActivity.isActionMenuShown()) {
            // Insertion order follows the child rows and then the views within each row, so the
            // later walk visits items in grid order.
            Map<Rect, View> viewBounds = new LinkedHashMap<Rect, View>();
            for (int i = 0; i < gridView.getChildCount(); i++) {
                try {
                    TableRow row = (TableRow) gridView.getChildAt(i);
                    for (View view : GroupedGridAdapter.getRowViews(row)) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Each rectangle is in screen coordinates, built from the view's on-screen
                        // position and its size.
                        viewBounds.put(new Rect(location[0], location[1], location[0] + view.getWidth(),
                            location[1] + view.getHeight()), view);
                    }
                } catch (ClassCastException e) {
                    // Group header rows are not table rows and hold no items
                }
            }

            // Event coordinates are relative to the view, so adding the grid's screen position
            // moves them into the same space as the rectangles.
            int[] gridLocation = new int[2];
            gridView.getLocationOnScreen(gridLocation);
            int gridX = gridLocation[0];
            int gridY = gridLocation[1];
            int firstX = (int) event.getX(0) + gridX;
            int firstY = (int) event.getY(0) + gridY;
            int secondX = (int) event.getX(1) + gridX;
            int secondY = (int) event.getY(1) + gridY;

            List<View> selectedViews = new ArrayList<View>();
            boolean firstHit = false;
            boolean secondHit = false;
            // Collects every item from the first rectangle hit by either pointer up to and
            // including the one hit by the other pointer. For example, with items A, B, C, D and
            // pointers on B and D, the result is B, C, D. If both pointers fall in one item, only
            // that item is added. If one pointer hits nothing, every item from the first hit to
            // the end is added.
            for (Rect rect : viewBounds.keySet()) {
                if (rect.contains(firstX, firstY)) {
                    firstHit = true;
                }
                if (rect.contains(secondX, secondY)) {
                    secondHit = true;
                }
                if (!firstHit && !secondHit) {
                    continue;
                }
                selectedViews.add(viewBounds.get(rect));
                if (firstHit && secondHit) {
                    break;
                }
            }
            groupAdapter.selectViews(selectedViews);
        }
    }

    /**
     * Folders, collections and collaborations open a new view in the activity. Any other media
     * with a non-empty path becomes the active file of the adapter's media collection, which is
     * handed to FullScreenActivity as its cache window. That activity starts with request code 1,
     * and its result arrives in onActivityResult.
     */
    final void onMediaSelected(ContentMedia media, MainActivity activity) {
        boolean isFolder = media != null && media.type.equals(ContentType.FOLDER);
        boolean isCollection = media != null && media.type.equals(ContentType.FSIO_LIST);
        boolean isCollaboration = media != null && media.type.equals(ContentType.FSIO_COLLABORATION);

        if (isFolder) {
            Logger.logDebug(TAG, "folder selected");
            // In search results a folder always opens as a plain folder. Only a
            // collaboration-items grid opens a folder as collaboration items.
            if (isBusy()) {
                activity.openFolder(media);
            } else if (isCollaborationItems()) {
                activity.openCollaborationItems(media);
            } else {
                activity.openFolder(media);
            }
        } else if (isCollection) {
            Logger.logDebug(TAG, "collection selected");
            activity.openCollectionItems(media);
        } else if (isCollaboration) {
            activity.openCollaborationItems(media);
        } else {
            Logger.logDebug(TAG, "file selected");
            if (media.path.equals("")) {
                Logger.logDebug(TAG, "No contentMedia found");
            } else {
                groupAdapter.getMediaCollection().setActiveFullscreenFile(media);
                FullScreenActivity.setCacheWindow(groupAdapter.getMediaCollection());
                startActivityForResult(new Intent(getActivity(), FullScreenActivity.class), 1);
            }
        }
    }

    /**
     * The dialog gets its string ids in a fixed order, expand first and collapse second.
     */
    final void showExpandCollapseDialog() {
        ArrayList<Integer> operations = new ArrayList<Integer>();
        operations.add(Integer.valueOf(R.string.ACTION_EXPAND_ALL_TITLE));
        operations.add(Integer.valueOf(R.string.ACTION_COLLAPSE_ALL_TITLE));

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(OperationSelectionDialogFragment.operationStringIdsArgument, operations);

        OperationSelectionDialogFragment dialog = new OperationSelectionDialogFragment();
        // setListener is called on the class rather than on the dialog instance, and it is called
        // before show.
        OperationSelectionDialogFragment.setListener(new ExpandCollapseListener(this));
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), noTag);
    }

    /**
     * Sets each section's expanded flag as well as the list's state, so restoreExpandedGroups can
     * apply it again after onStart sets the adapter again. Groups without a section are skipped.
     */
    final void expandAllGroups() {
        int groupCount = groupAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            GroupSection group = groupAdapter.getSection(i);
            if (group != null) {
                group.setExpanded(true);
                gridView.expandGroup(i);
            }
        }
    }

    /**
     * Clears each section's flag and collapses its group; groups without a section are skipped.
     */
    final void collapseAllGroups() {
        int groupCount = groupAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            GroupSection group = groupAdapter.getSection(i);
            if (group != null) {
                group.setExpanded(false);
                gridView.collapseGroup(i);
            }
        }
    }

    /**
     * Only expands groups. Groups whose flag is off are left in whatever state the list already
     * has.
     */
    final void restoreExpandedGroups() {
        int groupCount = groupAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            GroupSection group = groupAdapter.getSection(i);
            if (group != null && group.isExpanded()) {
                gridView.expandGroup(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState.
            lastScrollPosition = savedInstanceState
                .getInt("GroupedGridFragment.lastScrollPosition");
        }

        setRetainInstance(true);
    }

    @Override
    public final boolean isBusy() {
        return getGridType().equals(GroupViewType.SEARCH_RESULTS);
    }

    public final String getSearchString() {
        // Gives the search text only for search results and null for every other grid type.
        return isBusy() ? getArguments().getString("extra_search_string") : null;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        if (groupAdapter == null) {
            GroupProvider groupProvider = null;
            GroupViewType type = getGridType();
            Bundle args = getArguments();
            Context context = activity.getApplicationContext();
            SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
            SQLiteDatabase syncDb = app.getMainDatabase();

            switch (type) {
            case HOME:
                groupProvider = new FilterGroupProvider(context, syncDb);
                break;
            case SEARCH_RESULTS:
                groupProvider = createGroupProvider(context);
                groupProvider.setSearchText(args.getString("extra_search_string"));
                break;
            case FOLDER_NAVIGATION_VIEW:
                if (args.containsKey("extra_contentmedia")) {
                    ContentMedia rootMedia = (ContentMedia) args
                        .getSerializable("extra_contentmedia");
                    if (rootMedia.equals(MainActivity.DEVICES_ROOT_MEDIA)) {
                        groupProvider = new SingleMediaGroupProvider(
                            SortOptionsDialogFragment.getSortOption(getArguments()), rootMedia,
                            context, syncDb);
                    } else {
                        groupProvider = createGroupProvider(context);
                        groupProvider.setCurrentMedia(rootMedia);
                    }
                } else if (args.containsKey("extra_device")) {
                    DeviceFolder deviceFolder = (DeviceFolder) args
                        .getSerializable("extra_device");
                    groupProvider = createGroupProvider(context);
                    groupProvider.setMediaFile(deviceFolder);
                } else {
                    // Throws an AssertionFailedError when a folder view has neither a media
                    // argument nor a device argument.
                    Assert.fail("No folder or device given for folder navigation view");
                }
                break;
            case SINGLE_FILETYPE_VIEW:
                groupProvider = createGroupProvider(context);
                break;
            case COLLECTIONS_ROOT_VIEW:
                groupProvider = new FlatGroupProvider(
                    SortOptionsDialogFragment.getSortOption(getArguments()), context, syncDb);
                break;
            case COLLECTION_ITEMS_VIEW:
                ContentMedia collection = (ContentMedia) args.getSerializable("extra_contentmedia");
                groupProvider = createGroupProvider(context);
                groupProvider.setCurrentMedia(collection);
                break;
            case COLLABORATIONS_ROOT_VIEW:
                groupProvider = new HomeGroupProvider(
                    SortOptionsDialogFragment.getSortOption(getArguments()), context, syncDb);
                break;
            case COLLABORATION_ITEMS_VIEW:
                ContentMedia grpSpace = (ContentMedia) args.getSerializable("extra_contentmedia");
                groupProvider = createGroupProvider(context);
                groupProvider.setCurrentMedia(grpSpace);
                break;
            default:
                Logger.logWarn(TAG, "Could not resolve group provider.");
                break;
            }

            this.groupProvider = groupProvider;

            // Throws when the default branch left the provider null, so the adapter is never built
            // without one.
            Assert.assertNotNull("Could not get groups for grid.", this.groupProvider);
            groupAdapter = new GroupedGridAdapter(this.groupProvider, new GroupListenerCallback(this));
        }
    }

    /**
     * A total of zero shows a message chosen by grid type, and any other count hides the message.
     */
    final void updateEmptyView(int totalCount) {
        GroupViewType gridType = getGridType();
        if (totalCount == 0) {
            notificationText.setVisibility(View.VISIBLE);
            if (gridType.equals(GroupViewType.SEARCH_RESULTS)) {
                notificationText.setText(R.string.FILTER_NO_FILES_MATCH_FILTERS_LABEL);
            } else if (gridType.equals(GroupViewType.COLLABORATION_ITEMS_VIEW)) {
                // The add-to action title is formatted into the empty-collaboration text.
                String emptyText = String.format(getString(R.string.EMPTY_GROUP_SPACE_TEXT),
                    getString(R.string.ACTION_ADD_TO_TITLE));
                notificationText.setText(emptyText);
            } else if (gridType.equals(GroupViewType.COLLABORATIONS_ROOT_VIEW)) {
                notificationText.setText(R.string.EMPTY_GROUP_SPACES_ROOT_TEXT);
            } else {
                notificationText.setText(R.string.NO_ITEMS_TO_SHOW_TITLE_ANDROID);
            }

        } else {
            notificationText.setVisibility(View.GONE);
        }
    }

    /**
     * The sort order picks the provider class, and the ascending and descending variants of a key
     * share one class. The file-type list is empty when no filter option is given and holds
     * exactly one entry otherwise. Collection order ignores the filter, and any unlisted order
     * falls back to grouping by file name.
     */
    private GroupProvider createGroupProvider(Context context) {
        SortOrder sortOption = SortOptionsDialogFragment.getSortOption(getArguments());
        FileTypeFilterOption fileType = (FileTypeFilterOption) getArguments()
            .getSerializable("extra_grid_file_option");

        List<FileTypeFilterOption> fileTypes = new ArrayList<FileTypeFilterOption>();
        if (fileType != null) {
            fileTypes.add(fileType);
        }

        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        SQLiteDatabase db = app.getMainDatabase();

        GroupProvider burr = null;
        switch (sortOption) {
        case DATE_CREATED_ASC:
        case DATE_CREATED_DESC:
        case DATE_MODIFIED_ASC:
        case DATE_MODIFIED_DESC:
            burr = new DateGroupProvider(fileTypes, sortOption, context, db);
            break;
        case FILE_NAME_ASC:
        case FILE_NAME_DESC:
            burr = new FileNameGroupProvider(fileTypes, sortOption, context, db);
            break;
        case FILE_SIZE_ASC:
        case FILE_SIZE_DESC:
            burr = new FileSizeGroupProvider(fileTypes, sortOption, context, db);
            break;
        case COLLECTION_ORDER_ASC:
        case COLLECTION_ORDER_DESC:
            burr = new SingleFileTypeGroupProvider(sortOption, context, db);
            break;
        default:
            burr = new FileNameGroupProvider(fileTypes, sortOption, context, db);
        }
        return burr;
    }

    /**
     * Falls back to HOME when there are no arguments or the grid-type key is missing.
     */
    public final GroupViewType getGridType() {

        GroupViewType tag = GroupViewType.HOME;

        Bundle args = getArguments();
        if (args != null && args.containsKey("extra_grid_type")) {
            tag = (GroupViewType) args.getSerializable("extra_grid_type");
        }

        return tag;
    }

    @Override
    public final float getProgress() {
        return this.gridView.getScrollOffset();
    }

    @Override
    public final void vibrate(long[] base64FsIds) {

        if (Logger.isLoggingEnabled()) {
            Logger.logDebug(TAG, "invalidate CacheWindow for grid: "
                + Arrays.toString(base64FsIds));
        }

        groupAdapter.onItemsChanged(base64FsIds);

        checkMediaStillExists();
    }

    /**
     * Navigates up when the shown media no longer exists or has been renamed.
     */
    private void checkMediaStillExists() {
        ContentMedia currentMedia = getContentMedia();
        if (currentMedia != null) {

            SQLiteDatabase db = ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();

            if (isLocalMedia()) {
                if (SyncDatabase.findByParentAndName(currentMedia.path, db) == null) {
                    ((MainActivity) getActivity()).navigateUp();
                }
            } else if (isCollectionItems()) {
                ContentMedia collection = SyncDatabase.findListByKey(currentMedia.path, db);
                if (collection == null) {
                    ((MainActivity) getActivity()).navigateUp();
                } else if (!currentMedia.title.equals(collection.title)) {
                    ((MainActivity) getActivity()).navigateUp();
                }
            } else if (FileUtils.isCollabPath(currentMedia.path)) {
                ContentMedia grpSpace = SyncDatabase.findCollaborationById(db, currentMedia.path);
                if (grpSpace == null) {
                    if (SyncDatabase.findByParentAndName(currentMedia.path, db) == null) {
                        ((MainActivity) getActivity()).navigateUp();
                    }
                } else if (!currentMedia.title.equals(grpSpace.title)) {
                    ((MainActivity) getActivity()).navigateUp();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            groupAdapter.setFetchEnabled(true);
            updateVisibleChildViews();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            lastScrollTime = System.currentTimeMillis();
            groupAdapter.setFetchEnabled(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (gridView != null) {
            outState.putInt("GroupedGridFragment.lastScrollPosition",
                gridView.getFirstVisiblePosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {

        long nowTime = System.currentTimeMillis();

        if ((nowTime - lastScrollTime) > 200) {
            if (!groupAdapter.isFetching()) {

                int scrollDiff = Math.abs(lastFirstVisibleItem - firstVisibleItem);

                lastFirstVisibleItem = firstVisibleItem;
                lastScrollTime = nowTime;

                if (scrollDiff == 0) {
                    Logger.logDebug(TAG, "enable fetch");
                    groupAdapter.setFetchEnabled(true);
                    updateVisibleChildViews();
                }
            }
        }

        // The furthest position the first visible item can reach. With 100 items and 12 visible,
        // max is 88 and the seek bar runs from 0 to 88, with progress set to firstVisibleItem.
        // When max is not positive, the bar keeps its old range.
        int max = totalItemCount - visibleItemCount;
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null && this.seekBar != null) {
            // Hide seek bar if only one page to show
            if (visibleItemCount == totalItemCount) {
                seekBarLayout.setVisibility(View.GONE);
            } else {
                seekBarLayout.setVisibility(View.VISIBLE);
            }

            if (max > 0) {
                seekBar.setMax(max);
                seekBar.setProgress(firstVisibleItem);
            }
        }

        stickyGridView.updateStickyHeader();
    }

    /**
     * Maps each visible flat position to its child view by index. i starts at 0 for the first
     * visible position and also advances on header rows, so it stays aligned. Each item row is
     * rebound in place by passing the existing child as the convert view to getChildView.
     */
    final void updateVisibleChildViews() {
        int first = gridView.getFirstVisiblePosition();
        int i = 0;
        for (int j = first; j <= gridView.getLastVisiblePosition(); j++) {
            if (!gridView.isGroupPosition(j)) {

                long pp = gridView.getExpandableListPosition(j);
                int g = ExpandableListView.getPackedPositionGroup(pp);
                int c = ExpandableListView.getPackedPositionChild(pp);
                boolean isLastChild = j == gridView.getChildCount() - 1;

                groupAdapter.getChildView(g, c, isLastChild, gridView.getChildAt(i), gridView);
            }

            i++;
        }
    }

    /**
     * Does nothing before the adapter exists or while the fragment is detached from an activity.
     * HOME clears the title and hides progress directly. Collaboration items only shows the item
     * menu and leaves progress untouched. Every other type updates the progress indicator through
     * updateNavigation.
     */
    final void updateTitle() {
        if (groupAdapter != null) {
            MainActivity activity = (MainActivity) getActivity();

            if (activity != null) {
                ContentMedia contentMedia = getContentMedia();
                Bundle args = getArguments();
                GroupViewType type = getGridType();

                switch (type) {
                case HOME:

                    activity.showActionBarTitle((String) null);
                    activity.hideProgress();
                    break;
                case SINGLE_FILETYPE_VIEW:
                    if (args != null && args.containsKey("extra_grid_file_option")) {
                        FileTypeFilterOption filterOption = (FileTypeFilterOption) args
                            .getSerializable("extra_grid_file_option");
                        activity.showActionBarTitle(filterOption.getLabel(activity));
                    }
                    updateNavigation(activity);
                    break;
                case FOLDER_NAVIGATION_VIEW:
                case COLLECTION_ITEMS_VIEW:
                    activity.showItemActions(contentMedia);
                    updateNavigation(activity);
                    break;
                case COLLECTIONS_ROOT_VIEW:
                    activity.showActionBarTitle(getString(R.string.COLLECTIONS));
                    updateNavigation(activity);
                    break;
                case COLLABORATIONS_ROOT_VIEW:
                    activity.showActionBarTitle(getString(R.string.GROUP_SPACES_TITLE_ANDROID));
                    updateNavigation(activity);
                    break;
                case COLLABORATION_ITEMS_VIEW:
                    activity.showItemActionsMenu(contentMedia);
                    break;
                case SEARCH_RESULTS:
                    activity.showActionBarTitle(getString(R.string.FILTER_SEARCH_SEARCH_RESULTS_TITLE_ANDROID));
                    updateNavigation(activity);
                    break;
                default:
                    Logger.logWarn(TAG, "Failed to update title. Unknown grid type");
                    break;
                }
            }
        }
    }

    private void updateNavigation(MainActivity activity) {
        if (expandState == -2) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }
    }

    public final void refreshTitle() {
        updateTitle();
    }

    /**
     * Gives the seek bar layout extra top padding from the dimension resource and resets the
     * grid's top padding to 0. Either view is skipped while it is null.
     */
    private void updateSeekBarPadding() {
        if (seekBarLayout != null) {
            int paddingTop = getResources()
                .getDimensionPixelSize(R.dimen.PADDING_SEEK_BAR_TOP_EXTRA);
            MainActivity.setTopPadding(this.seekBarLayout, paddingTop);
        }

        if (gridView != null) {
            MainActivity.setTopPadding(this.gridView, 0);
        }
    }

    public final int getFirstVisiblePosition() {
        final int pos = gridView.getFirstVisiblePosition();

        return pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.grouped_grid_fragment, container, false);

        return root;
    }

    @Override
    public void onStart() {

        super.onStart();

        stickyGridView = (StickyHeaderGridView) ((MainActivity) getActivity())
            .findViewById(R.id.stickyGrid);
        gridView = stickyGridView.getGridView();
        notificationText = (TextView) getActivity().findViewById(R.id.text_view_notification_text);

        seekBar = (GridSeekBar) getActivity().findViewById(R.id.grid_seekbar);
        seekBarLayout = (FrameLayout) getActivity().findViewById(R.id.seekbar_layout);

        seekBar.setProgressListener(new GridFragmentCallback(this));

        stickyGridView.setAdapter(groupAdapter);
        restoreExpandedGroups();

        stickyGridView.setListener(new StickyHeaderCallback(this));
        gridView.setGroupHeaderListener(new GroupHeaderCallback(this));
        gridView.setMultiTouchListener(new MultiTouchCallback(this));

        gridView.setOnScrollListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        ((MainActivity) getActivity()).refreshActionMenu();

        MainActivity.isActionMenuShown();

        updateState();

        resumed = true;

        groupAdapter.resume();

        updateTitle();

        updateSeekBarPadding();

        if (lastScrollPosition > 0) {
            gridView.clearFocus();
            gridView.post(new ScrollRestoreRunnable(this));
        }

        checkMediaStillExists();

        updateEmptyView(groupProvider.getTotalCount());
    }

    /**
     * Media exists only for the folder, collection and collaboration grid types. A device argument
     * is resolved through the database by its files path, which returns null when there is no
     * match. Otherwise the serialized media argument is returned.
     */
    public final ContentMedia getContentMedia() {
        ContentMedia contentMedia = null;
        Bundle args = getArguments();

        if (args != null && args.containsKey("extra_grid_type")) {

            GroupViewType gridType = (GroupViewType) args.getSerializable("extra_grid_type");
            if (gridType.equals(GroupViewType.FOLDER_NAVIGATION_VIEW)
                || gridType.equals(GroupViewType.COLLABORATION_ITEMS_VIEW)
                || gridType.equals(GroupViewType.COLLABORATIONS_ROOT_VIEW)
                || gridType.equals(GroupViewType.COLLECTIONS_ROOT_VIEW)
                || gridType.equals(GroupViewType.COLLECTION_ITEMS_VIEW)) {
                if (args.containsKey("extra_device")) {
                    DeviceFolder deviceFolder = (DeviceFolder) args.getSerializable("extra_device");
                    SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
                    contentMedia = SyncDatabase.findByParentAndName(deviceFolder.getFilesPath(), app
                        .getMainDatabase());
                } else {
                    contentMedia = (ContentMedia) args.getSerializable("extra_contentmedia");
                }
            }
        }

        return contentMedia;
    }

    /**
     * Null when there are no arguments or no file option was given.
     */
    public final FileTypeFilterOption getGridFileOption() {
        FileTypeFilterOption gridFileOption = null;
        Bundle args = getArguments();

        if (args != null && args.containsKey("extra_grid_file_option")) {
            gridFileOption = (FileTypeFilterOption) args.get("extra_grid_file_option");
        }

        return gridFileOption;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onPause() {

        super.onPause();

        resumed = false;

        groupAdapter.pause();

        lastScrollPosition = gridView.getFirstVisiblePosition();
        View v = gridView.getChildAt(0);
        lastScrollOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public final void refresh() {

        if (resumed && groupAdapter != null) {
            Logger.logDebug(TAG, "refresh");
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode >= 0) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setSelection(resultCode);
        }
    }

    @Override
    public final void updateState() {

        if (gridView != null) {
            int oldPadding = gridView.getPaddingTop();
            updateSeekBarPadding();
            int newPadding = gridView.getPaddingTop();

            if (newPadding > oldPadding) {
                Handler handler = new Handler();
                handler.post(new SmoothScrollRunnable(this, oldPadding, newPadding));
            }

            updateVisibleChildViews();
            stickyGridView.updateStickyHeader();
        }
    }

    public final boolean isCollaborationsRoot() {
        return getGridType().equals(GroupViewType.COLLABORATIONS_ROOT_VIEW);
    }

    public final boolean isCollaborationItems() {
        return getGridType().equals(GroupViewType.COLLABORATION_ITEMS_VIEW);
    }

    public final boolean isCollectionsRoot() {
        return getGridType().equals(GroupViewType.COLLECTIONS_ROOT_VIEW);
    }

    public final boolean isCollectionItems() {
        return getGridType().equals(GroupViewType.COLLECTION_ITEMS_VIEW);
    }

    public final boolean isHome() {
        return getGridType().equals(GroupViewType.HOME);
    }

    public final boolean isLocalMedia() {
        ContentMedia currentMedia = getContentMedia();
        return currentMedia != null && ClientPreferences.isWebDevicePath(currentMedia.path);
    }

    /**
     * Adds up the item counts of each section's column adapter. Missing sections or adapters count
     * as zero, and the total is 0 until both the adapter and the provider exist.
     */
    public final int countChildren() {

        int childCount = 0;
        if (groupAdapter != null && groupProvider != null) {
            for (int i = 0; i < groupProvider.getGroupSize(); i++) {
                GroupSection group = groupProvider.getGroup(i);
                if (group != null) {
                    GridColumnAdapter adapter = group.getAdapter();
                    if (adapter != null) {
                        childCount += adapter.getCount();
                    }
                }
            }
        }

        return childCount;
    }
}
