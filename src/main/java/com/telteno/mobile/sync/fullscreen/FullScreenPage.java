/*
 * Shows one media item from the GroupProvider as a pager page. bindPage loads the item at a
 * position, sets its icon and its play or open control, and asks the ThumbnailCache for bitmaps
 * through ThumbnailCallback, which writes results back into this page's image and low-quality
 * bitmap field. setActive moves the page between active and inactive. Becoming active asks for
 * low- and high-quality thumbnails and notifies the listener; becoming inactive shows the kept
 * low-quality bitmap again and re-centers the zoom. A static cachedPreview, keyed by hashKey and
 * versionId, carries the active page's low-quality bitmap from one page instance to another.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.groupedgrid.GroupProvider;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.MediaIconResolver;

/**
 * 
 * ViewPager page
 * 
 */
public final class FullScreenPage extends FrameLayout
{

    /**
     * Gives the media at a position and the active media; the click listeners also read it
     * directly.
     */
    final GroupProvider            groupProvider;

    /**
     * Stays null until bindPage runs; setActive does nothing while it is null.
     */
    protected ContentMedia         media;

    int                            position;
    /**
     * Called by setActive on activation and by the click listeners without a null check, so it
     * must be set before either can run.
     */
    FullScreenListener             listener;

    protected ThumbnailCache       thumbnailLoader;

    // View references
    protected View                 progressBar;
    protected View iconLayout;
    private final ImageView iconImage;
    protected TextView             progressText;
    protected OriginalZoomableImage           image;
    protected ImageView            playIcon;
    protected ImageView            openIcon;

    // Whether this page is the active one
    
    boolean              active;
    /**
     * Low quality bitmap for the file
     */
    Bitmap bitmap;

    public FullScreenPage(Context context, GroupProvider provider)
    {
        super(context);
        groupProvider = provider;
        // The cache comes from the application object, so the app context must be a
        // SyncApplication.
        thumbnailLoader = ((SyncApplication) SyncApplication.getAppContext())
                .getCacheManager();

        // Inflating into this view attaches the layout first, so every findViewById below can
        // resolve its child.
        inflate(context, R.layout.fullscreen_fragment, this);
                
        // Get references
        progressBar = findViewById(R.id.fullscreenProgressBar);
        iconLayout = findViewById(R.id.fullscreenImageIconLayout);
        // The icon image is looked up inside iconLayout, and the whole layout is shown or hidden
        // as one unit.
        iconImage = (ImageView) iconLayout.findViewById(R.id.fullscreenImageIcon);
        progressText = (TextView) findViewById(R.id.fullscreenProgressText);
        image = (OriginalZoomableImage) findViewById(R.id.fullscreenImage);
        playIcon = (ImageView) findViewById(R.id.fullscreenPlayIcon);
        openIcon = (ImageView) findViewById(R.id.fullscreenOpenIcon);
        
        Logger.logDebug("FullScreenPage","new page");
        
        // Setup receiving progress callbacks
        image.setLoadListener(new PageProgressListener(this));
      

    }

    public final void bindPage(int pos)
    {
        position = pos;
        // Keeps the old media so a bitmap kept from it can be dropped below.
        ContentMedia previous = media;
        // Get media
        media = groupProvider.getMediaAt(position);
        // A bitmap kept from a different file or version must not be reused
        if (previous != null && (!media.equals(previous) || media.versionId != previous.versionId))
            bitmap = null;
        // With no file info, or no preview value, the zoomable image gets no size hint.
        ContentMedia2 fileInfo = media.getFileInfo();
        
        if (fileInfo != null)
        {
            // The same string is parsed in loadThumbnail as WIDTHxHEIGHT to choose the request
            // size.
            String previewSize = fileInfo.getPreviewUrl();
            if (previewSize != null)
                image.setImageSize(previewSize);
        }
        
        // Check if active
        active = media.equals(groupProvider.getActiveMedia());
        // Set icon layout
        iconImage.setImageResource(MediaIconResolver.getFullscreenIconRes(media));
        // Update player visibilities
        updateControls();
        
        Logger.logDebug("FullScreenPage", "update page " +position+" active: "+active);
        // Only an active page that has no bitmap of its own tries the shared static preview.
        if (active && bitmap==null)
        {
            // A hit needs the same hashKey and versionId. For example, a cached key "abc#3"
            // against this page's "abc#4" is a miss.
            if (cachedPreview == null || !cachedPreview.first.equals(cacheKey()))
            {
                // need to load it
                cachedPreview = null;
                bitmap = null;
                iconLayout.setVisibility(View.VISIBLE);
                // On a miss, asks for the low-quality bitmap without showing it; the callback
                // stores it in bitmap and cachedPreview. The request after this block then loads
                // the shown image.
                loadThumbnail(media, false, false);
            }
            else
            {
                // show
                bitmap = cachedPreview.second;
                // On a hit, shows the cached bitmap at once and hides the spinner and the
                // placeholder icon.
                image.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                iconLayout.setVisibility(View.GONE);
            }
        }
        // load thumbnail for file, high quality if active
        loadThumbnail(media, active, true);
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Lets the adapter move the index to the provider's active position without rebinding.
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Set page as active or inactive.
     * 
     * @param active
     *            true if active, false otherwise
     */
    public void setActive(boolean active)
    {
        if (media == null)
        {
            // Not yet bound, nothing to be done
            return;
        }

        // Set when the provider's active media differs from this page's media, so the activation
        // branch runs even if the page was already active.
        boolean playerMediaChanged = false;
        if (active)
        {
            // Compare medias
            ContentMedia activeMedia = groupProvider.getActiveMedia();
            // The page adopts the provider's active media and position, clears the old image,
            // shows the placeholder icon and reloads. A low-quality bitmap is kept without being
            // shown, and a high-quality one is shown.
            if (!media.equals(activeMedia) || media.versionId != activeMedia.versionId)
            {
                media = activeMedia;
                position = groupProvider.getActivePosition();
                updateControls();
                bitmap = null;
                image.setImageDrawable(null);
                // Set icon layout
                iconImage.setImageResource(MediaIconResolver
                        .getFullscreenIconRes(media));
                iconLayout.setVisibility(View.VISIBLE);
                loadThumbnail(media, false, false);
                loadThumbnail(media, true, true);
                Logger.logDebug("FullScreenPage", "File has changed in page "+position);
                playerMediaChanged = true;
            }

            // Images hand the media to the zoomable view; other types only recompute the fit scale
            // for their thumbnail.
            if (media.type.equals(ContentType.MEDIA_IMAGE))
            {
                image.setMedia(media);
            }
            else
            {
                image.computeFitScale();
            }
        }

        if (active && (!this.active || playerMediaChanged))
        {
            // Become active
            loadThumbnail(media, false, false);
            loadThumbnail(media, true, true);
            // Reports the position, which may just have been replaced with the provider's active
            // position.
            listener.onPageActivated(position);
            updateControls();
            Logger.logDebug("FullScreenPage", "Page "+position+" set as ACTIVE");
        }
        else if (this.active && !active)
        {
            // Become inactive
            Logger.logDebug("FullScreenPage", "Show LQ drawable: "+bitmap);
            // Falls back to the low-quality bitmap, which may be null, and centers the zoom so the
            // next visit starts unzoomed.
            image.setImageBitmap(bitmap);
            image.zoomToCenter();

            Logger.logDebug("FullScreenPage", "Page "+position+" set as INACTIVE");
        }

        // Assigned last, so the checks above compare against the previous state.
        this.active = active;
    }

    /**
     * Hides both controls, then shows at most one. Play is shown for audio and video. Open is
     * shown for other non-image types when online or when the file is already downloaded. Click
     * listeners are recreated on each call.
     */
    public final void updateControls()
    {
        playIcon.setVisibility(View.GONE);
        openIcon.setVisibility(View.GONE);

        // media must be bound, otherwise this throws.
        if (media.type.equals(ContentType.MEDIA_AUDIO)
                || media.type.equals(ContentType.MEDIA_VIDEO))
        {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setOnClickListener(new PlayClickListener(this));
        }
        else if (!media.type.equals(ContentType.MEDIA_IMAGE)
                && (!OfflineState.isOffline() || OpenWithDownloader
                        .isDownloaded(media)))
        {
            // Show open icon when not offline, or when the file can be opened
            // even when offline
            openIcon.setVisibility(View.VISIBLE);
            openIcon.setOnClickListener(new OpenClickListener(this));
        }
    }

    public void setListener(FullScreenListener listener)
    {
        this.listener = listener;
    }

    /**
     * Requests a thumbnail for the media: the full size image when its
     * preview size is known and below 2048, otherwise a large thumbnail.
     * 
     * @param media
     */
    private void loadThumbnail(ContentMedia media, final boolean highQuality,
            boolean show)
    {
        // A value of 0 means the preview size is unknown.
        int reqDim = 0;
        if (media == null)
            return;

        ContentMedia2 fileInfo = media.getFileInfo();
        if (fileInfo != null)
        {
            String prevSize = fileInfo.getPreviewUrl();
            // For example, "1600x1200" gives 1600, which is below 2048, so the full-size image is
            // requested with Integer.MAX_VALUE. "4000x3000" gives 4000, and an unparsable value
            // leaves 0; both request 2048.
            if (prevSize != null && prevSize.contains("x"))
            {
                // Preview size is given as "WIDTHxHEIGHT", use the larger side
                String[] vals = prevSize.split("x");
                try
                {
                    reqDim = Math.max(Integer.valueOf(vals[0]), Integer.valueOf(vals[1]));
                }
                catch (NumberFormatException e)
                {
                    Logger.logDebug("FullScreenPage", "Preview size not parsable: " + e.getMessage());
                }
            }
        }

        // The callback carries the quality and show flags, which decide what happens to the
        // result.
        ThumbnailCallback callback = new ThumbnailCallback(this,highQuality,show);
        if (reqDim<=0 || reqDim >= 2048)
        {
            thumbnailLoader.load(media,2048,callback);
            Logger.logDebug("FullScreenPage", "Get large thumbnail page "+position+" HQ: "+highQuality+" show: "+show);
        }
        else
        {
            Logger.logDebug("FullScreenPage", "Get fullsize image for page "+position+" HQ: "+highQuality+" show: "+show);
            thumbnailLoader.load(media, Integer.MAX_VALUE, callback);
        }
    }


    public boolean isZoomed()
    {
        // A scale above 1 counts as zoomed in.
        return image != null && image.getScale() > 1.0f;
    }


    final String cacheKey()
    {
        // Joins hashKey and versionId, so a new version of the same file gets a different key and
        // misses the shared preview.
        return media.hashKey + "#" + media.versionId;
    }
    

    public void resetZoom()
    {
        if (image != null)
            image.zoomToCenter();
    }

    /**
     * One entry shared by all pages. ThumbnailCallback writes it, and only for low-quality results
     * on the active page.
     */
    static Pair<String, Bitmap> cachedPreview;
    

}
