/*
 * Shows a zoomable image that adds full-resolution detail once the user zooms in. When the scale
 * passes 1 on a media item named .jpg, .jpeg or .png, onZoomChanged uses the cached file or starts
 * an ImageFetchManager download to the cache path. With the file present, onDraw starts a
 * DecodeRegionTask at scales above 3 outside a zoom gesture and draws the result held in
 * zoomHighlight. zoomToCenter cancels that work, deletes a partly fetched file and resets state;
 * setMedia must be called before any fetching happens.
 */
package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.thumbnail.ImageFetchManager;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.Locale;

public class OriginalZoomableImage extends ZoomableImage {

	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png" };

	protected ContentMedia media;

	Uri localUri;
	LoadProgressListener loadListener;

    /**
     * Decides whether onDraw does region work, and whether zoomToCenter keeps the file at
     * localUri.
     */
    boolean fullImageLoaded;

	DecodeRegionTask zoomTask;

	OrientedImageRegionDecoder zoomHighlight;
	
	private final Paint paint = new Paint();
	private final Rect bounds = new Rect();
	
	private ImageFetchManager imageDownloader;

    public OriginalZoomableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public final void setLoadListener(LoadProgressListener listener) {
        loadListener = listener;
    }

    public final void setMedia(ContentMedia media) {
        super.setTouchEnabled(true);
        this.media = media;
    }
    
    /**
     * Disables touch and drops the media, so onZoomChanged returns before fetching anything.
     */
    public final void computeFitScale() {
    	super.setTouchEnabled(false);
    	this.media = null;
    }

    @Override
	public final void zoomToCenter() {
    	super.zoomToCenter();
		if (zoomTask != null) {
			zoomTask.cancel(true);
			zoomTask = null;
		}
		if (zoomHighlight != null) {
			zoomHighlight.release();
			zoomHighlight = null;
		}
		if (imageDownloader != null) {
			imageDownloader.cancelAll();
			imageDownloader = null;
			// Remove file if loading was canceled
			if(!fullImageLoaded) {
				// A download cancelled before completion leaves a partial file at localUri, which
				// is deleted; a failed delete only logs.
				File file = new File(localUri.getPath());
				if (!file.delete()) {
					Logger.logDebug(TAG, "Nothing to delete.");
				}
			}
			if(loadListener != null) {
				// Reporting 100 lets a progress display finish after the download is cancelled.
				loadListener.onProgress(100);
			}
		}
		fullImageLoaded = false;
		media = null;
    }

    @Override
	protected final void onZoomChanged() {
    	boolean isImage = false;
    	// Nothing is fetched without media, at scale 1 or below, or below API level 10.
    	if (media == null || getScale() <= 1 || Build.VERSION.SDK_INT < 10) {
    		return;
    	}
    	for (String ext : IMAGE_EXTENSIONS) {
        	// The extension test ignores case, so "IMG.JPG" matches ".jpg".
        	if(media.getDisplayName().toLowerCase(Locale.getDefault()).endsWith(ext)) {
        		isImage = true;
        		break;
        	}
        }
        if (isImage && !fullImageLoaded && imageDownloader == null && media != null) {
        	SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        	File cachedFile = app.getCacheManager().getFile(media);
        	localUri = Uri.fromFile(cachedFile);
        	paint.setAntiAlias(true);
        	// A missing cached file starts one download; an existing one is marked loaded and
        	// redrawn at once.
        	if (!new File(localUri.getPath()).exists() && imageDownloader == null) {
                imageDownloader = new ImageFetchManager();
                imageDownloader.load(localUri, media, new OriginalImageListener(this));
        	} else {
       			this.fullImageLoaded = true;
	       		this.invalidate();
        	}
        }
    }

    @Override
    protected final void translateBy(float dx, float dy) {
    	super.translateBy(dx, dy);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// bounds follows the view size after each measure.
		bounds.set(0, 0, (int) viewWidth, (int) viewHeight);
	}

    @Override
	protected void onDraw(final Canvas canvas) {
        // matrixValues are refreshed before drawing because the region drawing and the
        // isSameMatrix check read them.
        matrix.getValues(matrixValues);
        super.onDraw(canvas);
		if (fullImageLoaded) {
			if (getScale() > 3) {
				if (zoomHighlight != null) {
					// During a zoom gesture the decoded region is cleared instead of drawn.
					if (mode.equals(ZoomMode.ZOOM_IN) || mode.equals(ZoomMode.ZOOM_OUT)) {
						zoomHighlight.clearBitmap();
					} else {
						zoomHighlight.draw(canvas, matrixValues);
					}
				}
				// A decode starts only when none is running, no gesture is active and the
				// highlight does not report the same matrix, so a still view is decoded once.
				if (zoomTask == null && mode.equals(ZoomMode.NONE) && (zoomHighlight == null || !zoomHighlight.isSameMatrix(matrixValues))) {
					zoomTask = new DecodeRegionTask(this);
					zoomTask.executeCompat();
				}
			}
        }
	}
}
