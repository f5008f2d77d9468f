package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;

/**
 * A background task for producing an {@link OrientedImageRegionDecoder} instance
 * for the {@link OriginalZoomableImage} and decoding the current region.
 */
final class DecodeRegionTask extends CompatAsyncTask<Void, Void, Void> {

    /**
     * Pointer to the enclosing original zoomable image.
     */
    final OriginalZoomableImage image;

    /**
     * Construct region task for the original zoomable image.
     *
     * @param image image object
     */
    DecodeRegionTask(OriginalZoomableImage image) {
        super();
        this.image = image;
    }

    @Override
    protected final Void doInBackground(Void... unused) {
        return loadRegion();
    }

    private Void loadRegion() {

        // Builds the decoder once and reuses it on later runs.
        if (image.zoomHighlight == null) {
            try {
                // Uses view and image sizes from when the decoder is created; later size changes
                // are not applied.
                image.zoomHighlight = new OrientedImageRegionDecoder(image.localUri.getPath(), image.viewWidth, image.viewHeight, image.imageWidth, image.imageHeight);
            } catch (IOException ioe) {
                // Unable to create zoom image
                Logger.logError(ZoomableImage.TAG, "Could not create OrientedImageRegionDecoder");
                // Returning also skips the region update, but post execute still runs.
                return null;
            }
        }

        // Prepare region of interest, based on current matrix values.

        image.matrix.getValues(image.matrixValues);
        image.zoomHighlight.updateRegion(image.matrixValues);

        return null;
    }

    @Override
    protected final void onPostExecute(Void unused) {
        super.onPostExecute(unused);

        // Runs on the UI thread after the background work; the next draw may start another task.
        image.zoomTask = null;

        image.invalidate();
    }
}
