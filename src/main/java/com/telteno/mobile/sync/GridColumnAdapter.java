/*
 * Fills the cells of a media grid, where each cell shows one ContentMedia with its thumbnail or
 * type icon, title label, offline fade, status icons and selection state. getView reuses or
 * inflates a cell, keeps a GridColumnViewHolder in its tag and binds whatever requestMedia
 * returns. bindMedia rebinds later data only if the holder still sits at that position. Thumbnails
 * come from ThumbnailCache, first from its cached bitmaps and then by a fetch whose
 * ThumbnailCallback writes into the same holder. The holder's boundPath, mediaId, thumbnailLoaded
 * and thumbnailRequest are shared with that callback and decide whether a rebind must reload the
 * image.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.devices.DevicePlatform;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.MediaIconResolver;

import junit.framework.Assert;

public final class GridColumnAdapter extends MediaListAdapter {

    /**
     * Also read by ThumbnailCallback; when true the title stays visible even over a loaded
     * thumbnail.
     */
    boolean labelsAlwaysVisible;
    /**
     * When false, a cache miss starts no fetch and the cell keeps its type icon.
     */
    private boolean thumbnailsEnabled;
    private final ThumbnailCache thumbnailCache;
    /**
     * Kept for ThumbnailCallback, which loads its fade-in animation from it.
     */
    final Context context;

    public GridColumnAdapter(CacheWindow cacheWindow, Context context, AdapterListener adapterListener, SelectionManager selectionManager) {
        super(cacheWindow, context, adapterListener, selectionManager);
        labelsAlwaysVisible = false;
        thumbnailsEnabled = true;

        this.context = context;

        thumbnailCache = ((SyncApplication) SyncApplication.getAppContext()).getCacheManager();
    }

    public final void enableLabelsAlways() {
        labelsAlwaysVisible = true;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        final View cellView;
        final GridColumnViewHolder holder;

        if (view != null) {
            cellView = view;
            holder = (GridColumnViewHolder) cellView.getTag();
            Assert.assertNotNull(holder);
        } else {
            // Inflated without a parent; the holder looks up all child views once and is stored as
            // the tag for later reuse.
            cellView = inflater.inflate(R.layout.grid_column, null);
            holder = new GridColumnViewHolder(cellView, (byte) 0);
            cellView.setTag(holder);
        }

        bindColumn(holder, requestMedia(position, cellView), cellView, position);
        return cellView;
    }

    @Override
    protected final void bindMedia(ContentMedia media, View view, int position) {
        GridColumnViewHolder holder = (GridColumnViewHolder) view.getTag();
        // The cell may have been recycled for another position by the time this data arrives, and
        // such late data is dropped.
        if (holder != null && holder.boundPosition == position) {
            bindColumn(holder, media, view, position);
        }
    }

    private void bindColumn(GridColumnViewHolder holder, ContentMedia media, View view, int position) {

        media.refreshMetadataIfExpired();

        // Recorded so that bindMedia can tell whether this holder still shows this position.
        holder.boundPosition = position;
        view.setContentDescription(FileUtils.appendButtonRole(ContentMedia.getDisplayTitle(context, media), context, false));

        // A cell counts as showing a new item when either the version id or the path differs from
        // what the holder last bound. Only then are the scale type, padding, label lines and
        // thumbnail reset.
        if (media.versionId != holder.mediaId || !media.path.equals(holder.boundPath)) {
            holder.boundPath = media.path;
            holder.mediaId = media.versionId;
            holder.thumbnailLoaded = false;

            // The fetch started for the previous item is passed to onEvicted and dropped from the
            // holder, so the new item starts with no request in flight.
            if (holder.thumbnailRequest != null) {
                thumbnailCache.onEvicted(holder.thumbnailRequest);
                holder.thumbnailRequest = null;
            }

            ImageView image = holder.imageView;
            if (media.isDeviceFolder()) {
                final String displayTitle = ContentMedia.getDisplayTitle(context, media);
                view.setContentDescription(FileUtils.appendButtonRole(displayTitle, context, false));
                image.setScaleType(ScaleType.FIT_CENTER);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this converts 10 dp to pixels; at a
                // density of 2.0 it yields 20 px.
                int paddingTop = (int) TypedValue.applyDimension(1, 10F, context.getResources().getDisplayMetrics());
                holder.fileNameView.setMinLines(2);
                // Bottom padding equals two label lines, leaving room under the icon for the
                // two-line title set just above.
                int paddingBottom = 2 * holder.fileNameView.getLineHeight();
                image.setPadding(image.getPaddingLeft(), paddingTop, image.getPaddingRight(), paddingBottom);
            } else {
                if (media.isFolder() || media.isFsioList()) {
                    image.setScaleType(ScaleType.FIT_XY);
                } else {
                    image.setScaleType(ScaleType.CENTER_CROP);
                }
                // Re-applies the left padding on all four sides, which undoes the uneven padding a
                // recycled device-folder cell may still carry.
                int padding = image.getPaddingLeft();
                image.setPadding(padding, padding, padding, padding);
                holder.fileNameView.setMinLines(1);
            }

            loadThumbnail(media, holder);
        } else if (isThumbnailable(media) && !holder.thumbnailLoaded && holder.thumbnailRequest == null) {
            // same item, but its thumbnail is neither shown nor being fetched
            loadThumbnail(media, holder);
        }

        // While offline, files are faded; folder-like items stay as they are.
        boolean fadeVisible = OfflineState.isOffline() && !media.isFolderLike();
        holder.fadeView.setVisibility(fadeVisible ? View.VISIBLE : View.GONE);

        // The title is rewritten when labels are forced on, when no thumbnail is shown yet, or for
        // any audio item.
        if (labelsAlwaysVisible || !holder.thumbnailLoaded || media.type == ContentType.MEDIA_AUDIO) {
            final String displayTitle = ContentMedia.getDisplayTitle(context, media);
            holder.fileNameView.setText(displayTitle);
            if (media.isDeviceFolder()) {
                holder.fileNameView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.fileNameView.setTextColor(context.getResources().getColor(R.color.CONFIG_COLOR_CONTRASTING_TEXT_IN_VIEW));
                String username = ClientPreferences.getUnformattedDeviceName();
                // The title is bold only when it equals the device name from ClientPreferences;
                // otherwise it is set back to the normal typeface.
                final boolean bold = displayTitle.equals(username);
                if (bold) {
                    holder.fileNameView.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.fileNameView.setTypeface(null, Typeface.NORMAL);
                }
            } else {
                holder.fileNameView.setBackgroundColor(context.getResources().getColor(R.color.FiftyPercentBlack));
                // The text appearance is set before the text colour, so the white colour overrides
                // any colour in the style.
                holder.fileNameView.setTextAppearance(context, R.style.maH9);
                holder.fileNameView.setTextColor(context.getResources().getColor(android.R.color.white));
            }
        }

        if (media != null) {
            // Icons are cleared and then added in a fixed order: favourite, shared, offline, then
            // cloud source. Each is added at most once, so no more than the holder's four slots
            // are ever used.
            holder.clearStatusIcons();

            StarredState state = ((SyncApplication) SyncApplication.getAppContext()).getStarredState(media);
            if (state.equals(StarredState.Starred)) {
                holder.addStatusIcon(R.drawable.filestatus_grid_favorite, false);
            } else if (state.equals(StarredState.StarringPending) || state.equals(StarredState.UnStarringPending)) {
                holder.addStatusIcon(R.drawable.filestatus_grid_favorite, true);
            }

            if (media.isShared()) {
                holder.addStatusIcon(R.drawable.filestatus_grid_shared, false);
            }

            // An accessLevel of 1 gets the offline icon animated, 2 gets it static, and any other
            // value gets none.
            if (media.accessLevel == 1) {
                holder.addStatusIcon(R.drawable.filestatus_grid_offline, true);
            } else if (media.accessLevel == 2) {
                holder.addStatusIcon(R.drawable.filestatus_grid_offline, false);
            }

            // Cloud-source icons apply only to files, only when the preference is on, and only
            // when the item's backupPath maps to a cloud device. Platforms not listed get the
            // generic cloud icon.
            if (ClientPreferences.isSuperCloudEnabled() && !media.isFolder() && !media.isFsioList()) {
                DeviceFolder device = SyncDatabase.getDeviceByDataFolder(media.backupPath);
                if (device != null && device.isCloud()) {
                    DevicePlatform type = device.getPlatform();
                    switch (type) {
                        case facebook:
                            holder.addStatusIcon(R.drawable.filestatus_grid_facebook, false);
                            break;
                        case dropbox:
                            holder.addStatusIcon(R.drawable.filestatus_grid_dropbox, false);
                            break;
                        case google_picasa:
                            holder.addStatusIcon(R.drawable.filestatus_grid_picasa, false);
                            break;
                        default:
                            holder.addStatusIcon(R.drawable.filestatus_grid_cloud, false);
                            break;
                    }
                }
            }
        }

        // There are three cases. If canLoadMore() holds for a regular entry, the checkbox shows
        // and both it and the overlay follow the selection. While isLoading() is true, the
        // checkbox is hidden but the overlay still shows the selection. Otherwise both are hidden.
        if (canLoadMore() && media.isRegularEntry()) {
            holder.checkboxView.setVisibility(View.VISIBLE);
            if (isSelected(media)) {
                holder.selectedOverlayView.setVisibility(View.VISIBLE);
                holder.checkboxView.setSelected(true);
            } else {
                holder.selectedOverlayView.setVisibility(View.GONE);
                holder.checkboxView.setSelected(false);
            }
        } else if (isLoading()) {
            holder.checkboxView.setVisibility(View.GONE);
            if (isSelected(media)) {
                holder.selectedOverlayView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedOverlayView.setVisibility(View.GONE);
            }
        } else {
            holder.selectedOverlayView.setVisibility(View.GONE);
            holder.checkboxView.setVisibility(View.GONE);
        }

        // A cell whose item needs refreshing is hidden and a cache refresh is requested; a later
        // bind shows it again once the flag is clear.
        if (media.isRefreshNeeded()) {
            view.setVisibility(View.GONE);
            refreshCache();
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void loadThumbnail(ContentMedia media, GridColumnViewHolder holder) {
        Object request = null;
        Bitmap bmp = null;

        // Folders and lists never get a thumbnail and go straight to the icon set below.
        if (isThumbnailable(media)) {

            ThumbnailCache thumbnailCache = this.thumbnailCache;
            // A cached bitmap is shown at once and no fetch is started.
            bmp = ThumbnailCache.getCachedBitmap(media);

            if (bmp == null) {
                if (thumbnailsEnabled) {

                    boolean isMedia = false;

                    if (media != null) {
                        ContentType type = media.type;
                        if (type != null) {
                            // Only image, audio, video and playlist items are fetched; other files
                            // keep their type icon.
                            isMedia = (type == ContentType.MEDIA_IMAGE
                                    || type == ContentType.MEDIA_AUDIO
                                    || type == ContentType.MEDIA_VIDEO
                                    || type == ContentType.MEDIA_PLAYLIST);
                        }
                    }
                    
                    if (isMedia) {
                        request = thumbnailCache.fetch(media, media.preview, new ThumbnailCallback(this, holder, media));
                    }

                    // The fade-in is wanted only for images that arrive later; with no fetch,
                    // request is null and animateOnLoad stays false.
                    holder.animateOnLoad = request != null;
                    holder.thumbnailRequest = request;
                }

                // While the image is missing, the music or video overlay is cleared;
                // ThumbnailCallback sets it when the image arrives.
                updateOverlayIcon(media, holder, false);
            } else {
                holder.imageView.setImageBitmap(bmp);

                // This is the same label rule that ThumbnailCallback.onLoaded applies.
                if (labelsAlwaysVisible || media.type == ContentType.MEDIA_AUDIO) {
                    holder.fileNameView.setVisibility(View.VISIBLE);
                } else {
                    holder.fileNameView.setVisibility(View.GONE);
                }

                holder.thumbnailLoaded = true;
                updateOverlayIcon(media, holder, true);
            }
        } else {
            updateOverlayIcon(media, holder, true);
        }

        // Without a bitmap, the cell shows a placeholder icon now, and a started fetch replaces it
        // later. An empty display name selects the default icon and hides the label.
        if (bmp == null) {
            if (media.displayName.length() > 0) {
                holder.imageView.setImageDrawable(MediaIconResolver.getIconFor(media, context));
                holder.fileNameView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageDrawable(MediaIconResolver.getDefaultIcon(context));
                holder.fileNameView.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isThumbnailable(ContentMedia media) {
        return !media.isFolder() && !media.isFsioList();
    }

    /**
     * With force false the overlay is always cleared. With force true, audio and video get their
     * type overlay and every other type gets none. ThumbnailCallback calls this as well.
     */
    static void updateOverlayIcon(ContentMedia media, GridColumnViewHolder holder, boolean force) {
        if (!force) {
            holder.overlayView.setImageDrawable(null);
        } else {
            ContentType type = media.type;
            if (type == ContentType.MEDIA_AUDIO) {
                holder.overlayView.setImageResource(R.drawable.ic_grid_filetype_music_overlay);
            } else if (type == ContentType.MEDIA_VIDEO) {
                holder.overlayView.setImageResource(R.drawable.ic_grid_filetype_videos_overlay);
            } else {
                holder.overlayView.setImageDrawable(null);
            }
        }
    }

    /**
     * Affects only later cache misses; requests already started are not cancelled here.
     */
    public final void setThumbnailsEnabled(boolean enable) {
        thumbnailsEnabled = enable;
    }

    public final void markDirty() {
        notifyOnChange = true;
    }
}
