package com.telteno.mobile.sync.fullscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;

import com.telteno.mobile.sync.util.Logger;

/**
 * Image region deocoder helper class for handling oriented bitmaps.
 * The image region is draw into the canvas according to the pixel
 * source rectangles in the {@link #updateRegion(float[])} method. 
 */
public class OrientedImageRegionDecoder {

    /**
     * Region decoder.
     */
    private final BitmapRegionDecoder regionDecoder;

    /**
     * Orientation for image. Defaults to 0, which will place
     * the image unchanged.
     */
    private final int orientation;

    /**
     * Current bitmap region, which is drawn to the canvas.
     */
    private Bitmap regionBitmap;

    /**
     * Paint prepared for drawing bitmap region to the canvas.
     */
    private final Paint paint;

    /**
     * Region decoding options.
     */
    private final BitmapFactory.Options decodeOptions;

    /**
     * Last set of matrix values.
     */
    private float[] lastMatrix;

    /**
     * Image width in pixels.
     */
    private final int imageWidth;

    /**
     * Image height in pixels.
     */
    private final int imageHeight;

    /**
     * Scaled view width in pixels.
     */
    private final float targetWidth;

    /**
     * Scaled view height in pixels.
     */
    private final float targetHeight;

    /**
     * Width of the displayed image before matrix scaling.
     */
    private final float scaleX;

    /**
     * Height of the displayed image before matrix scaling.
     */
    private final float scaleY;

    /**
     * Source rectangle for bitmap decoding.
     */
    private Rect sourceRect;

    /**
     * Class tag for identification.
     */
    private static final String TAG = OrientedImageRegionDecoder.class.getSimpleName();

    /**
     * Constructs an image region decoder for displaying
     * correctly rotated images. The image is placed
     * correctly based on EXIF data in the image file.
     *
     * @param path         image file location
     * @param targetWidth  width of the scaled view in pixels
     * @param targetHeight height of the scaled view in pixels
     * @throws IOException if the image cannot be opened
     */
    public OrientedImageRegionDecoder(
            String path, float targetWidth, float targetHeight, float imageWidth, float imageHeight) throws IOException {

        // Assertions fail with AssertionFailedError for a null path or non-positive sizes.
        Assert.assertNotNull(path);
        Assert.assertTrue(targetWidth > 0);
        Assert.assertTrue(targetHeight > 0);
        Assert.assertTrue(imageWidth > 0);
        Assert.assertTrue(imageHeight > 0);

        // Set decoding options with constant settings.
        this.decodeOptions = new BitmapFactory.Options();
        // RGB_565 halves memory per pixel and drops alpha.
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Paints bitmap region on the target canvas
        this.paint = new Paint();
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // These hold the displayed image size, to be multiplied by the matrix scale.
        this.scaleX = imageWidth;
        this.scaleY = imageHeight;

        // Setup bitmap region decoder
        this.regionDecoder = BitmapRegionDecoder.newInstance(path, false);

        ExifInterface exif = new ExifInterface(path);
        // Missing orientation gives 0, which the default cases treat as upright.
        this.orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                // Rotated by 90 or 270, the displayed width is the stored height.
                this.imageWidth = this.regionDecoder.getHeight();
                this.imageHeight = this.regionDecoder.getWidth();
                break;

            default:
                this.imageWidth = this.regionDecoder.getWidth();
                this.imageHeight = this.regionDecoder.getHeight();
                break;
        }
    }

    /**
     * Update bitmap region to match the new matrix.
     *
     * @param newMatrix current matrix of the image 
     */
    public final synchronized void updateRegion(float[] newMatrix) {

        // Copied so later changes to the caller's array do not change lastMatrix.
        float[] mv = Arrays.copyOf(newMatrix, newMatrix.length);

        float realScaleX = mv[Matrix.MSCALE_X] * this.scaleX;
        float realScaleY = mv[Matrix.MSCALE_Y] * this.scaleY;

        // Part of the image visible in the view; 1000 view over a 2000 wide scaled image gives
        // 0.5.
        float partialScaleX = this.targetWidth / realScaleX;
        float partialScaleY = this.targetHeight / realScaleY;

        int scaledWidth = (int) (partialScaleX * this.imageWidth);
        int scaledHeight = (int) (partialScaleY * this.imageHeight);

        // A negative translation scrolls the image; converted into source pixels, rounded up.
        int differenceX = (int) Math.ceil(-mv[Matrix.MTRANS_X] * (this.imageWidth / realScaleX));
        int differenceY = (int) Math.ceil(-mv[Matrix.MTRANS_Y] * (this.imageHeight / realScaleY));

        int w = scaledWidth + differenceX;
        int h = scaledHeight + differenceY;

        Rect srcRect;

        // The rectangle is in stored pixel order, so the displayed region is mapped back for each
        // rotation.
        switch (this.orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                srcRect = new Rect(this.regionDecoder.getWidth() - w, this.regionDecoder.getHeight() - h, this.regionDecoder.getWidth() - differenceX, this.regionDecoder.getHeight() - differenceY);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                srcRect = new Rect(differenceY, this.regionDecoder.getHeight() - w, h, this.regionDecoder.getHeight() - differenceX);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                srcRect = new Rect(this.regionDecoder.getWidth() - h, differenceX, this.regionDecoder.getWidth() - differenceY, w);
                break;

            default:
                srcRect = new Rect(differenceX, differenceY, w, h);
                break;
        }

        this.sourceRect = srcRect;

        decodeRegionBitmap(mv);
    }

    /**
     * Helper method for decoding new region bitmap based
     * on current direction and source rectangle dimensions.
     *
     * @param newMatrix matrix for the bitmap
     * @return decoded bitmap
     */
    private Bitmap decodeRegionBitmap(float[] newMatrix) {

        // Any part outside the stored image means no decode, and the old bitmap stays.
        if (this.sourceRect.left < 0
            || this.sourceRect.top < 0
            || this.sourceRect.right > this.regionDecoder.getWidth()
            || this.sourceRect.bottom > this.regionDecoder.getHeight()) {

            Logger.logWarn(TAG, "Could not decode area outside image.");

        } else {
            try {

                Bitmap bitmap = this.regionDecoder.decodeRegion(this.sourceRect, this.decodeOptions);

                if (bitmap == null) {
                    Logger.logError(TAG, "Could not decode image region.");
                } else {

                    // Draw matched bitmap to correct matrix size
                    Bitmap matchedBitmap = Bitmap.createBitmap((int) this.targetWidth, (int) this.targetHeight, Bitmap.Config.ARGB_8888);
                    Canvas matrixCanvas = new Canvas(matchedBitmap);

                    float[] m = new float[9];

                    // Start from the identity matrix
                    Matrix newMatix = new Matrix();
                    newMatix.getValues(m);

                    float partialScale;

                    switch (this.orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            newMatix.postRotate(180f);
                            partialScale = this.targetWidth / bitmap.getWidth();
                            // After a 180 degree turn the bitmap lies in negative coordinates and
                            // is moved back.
                            newMatix.postTranslate((bitmap.getWidth() * partialScale),
                                    (bitmap.getHeight() * partialScale));
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            newMatix.postRotate(270f);
                            partialScale = this.targetWidth / bitmap.getHeight();
                            newMatix.postTranslate(0,
                                    (bitmap.getWidth() * partialScale));
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            newMatix.postRotate(90f);
                            partialScale = this.targetWidth / bitmap.getHeight();
                            newMatix.postTranslate((bitmap.getHeight() * partialScale),
                                    0);
                            break;

                        default:
                            partialScale = this.targetWidth / bitmap.getWidth();
                            break;
                    }

                    // Applied before the rotation so it scales the source bitmap.
                    newMatix.preScale(partialScale, partialScale);

                    matrixCanvas.drawBitmap(bitmap, newMatix, this.paint);
                    this.regionBitmap = matchedBitmap;

                    bitmap.recycle();

                    // Set only after a successful decode, so draw offsets use the matrix of the
                    // shown bitmap.
                    this.lastMatrix = newMatrix;
                }
            } catch (OutOfMemoryError oom) {
                Logger.logError(TAG, "Could not decode area. Not enough memory.");
            }
        }

        return this.regionBitmap;
    }

    /**
     * Draw region bitmap into the canvas.
     *
     * @param canvas     the target canvas
     * @param newMatrix  the current matrix
     */
    public final void draw(Canvas canvas, float[] newMatrix) {
        if (this.regionBitmap != null) {
            // Shifts the bitmap by the pan made since the region was decoded.
            float newX = newMatrix[Matrix.MTRANS_X] - this.lastMatrix[Matrix.MTRANS_X];
            float newY = newMatrix[Matrix.MTRANS_Y] - this.lastMatrix[Matrix.MTRANS_Y];
            canvas.drawBitmap(this.regionBitmap, newX, newY, this.paint);
        }
    }

    /**
     * Is matrix the same as this region's.
     *
     * @param newMatrix the matrix to test
     * @return is it the same matrix
     */
    public final boolean isSameMatrix(float[] newMatrix) {
        // Before any decode lastMatrix is null, so this is false.
        return Arrays.equals(this.lastMatrix, newMatrix);
    }

    /**
     * Release bitmap resources allocated to this decoder.
     */
    public final void release() {
        // The decoder cannot be used after this.
        regionDecoder.recycle();
        regionBitmap = null;
    }

    /**
     * Clears the decoded region bitmap.
     */
    public final void clearBitmap() {
        regionBitmap = null;
    }
}
