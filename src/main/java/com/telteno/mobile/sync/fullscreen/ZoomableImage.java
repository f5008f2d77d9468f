package com.telteno.mobile.sync.fullscreen;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telteno.mobile.sync.util.Logger;

/**
 * An {@link ImageView} with zooming and panning support.
 * <p>
 * The panning position can be animated with
 * {@link #postAnimatedScroll(float, float, boolean)}, which posts
 * the animation to {@link #handler}.
 */
public class ZoomableImage extends ImageView {

    /**
     * Class tag for logging and other identification purposes.
     */
    protected static final String TAG = ZoomableImage.class.getSimpleName();

    /**
     * Width of this image view.
     */
    protected float viewWidth;

    /**
     * Height of this image view.
     */
    protected float viewHeight;

    /**
     * Width of the scaled image.
     */
    protected float imageWidth;

    /**
     * Height of the scaled image.
     */
    protected float imageHeight;

    /**
     * Width of the original, non-scaled image.
     */
    protected float sizeWidth;

    /**
     * Height of the original, non-scaled image.
     */
    protected float sizeHeight;

    /**
     * Previous distance of multi-touch.
     */
    private float previousDistance;

    /**
     * Touch event x position diff for current interaction.
     */
    private float touchDx;

    /**
     * Touch event y position diff for current interaction.
     */
    private float touchDy;

    /**
     * Previous multi-touch point.
     */
    private final PointF downPoint = new PointF();

    /**
     * The starting point for a touch interaction.
     */
    private final PointF startPoint = new PointF();

    /**
     * Current number of pointers.
     */
    private int pointerCount;

    /**
     * Gesture detector for simple double-tap gestures.
     */
    private final GestureDetector gestureDetector;

    /**
     * Drawing matrix to display a zoomed/panned version of the image.
     */
    protected Matrix matrix = new Matrix();

    /**
     * Matrix value buffer.
     */
    protected final float[] matrixValues = new float[9];

    /**
     * Scale required to fit the entire, non-scaled image to view with current size.
     */
    private float fitScale;

    /**
     * Current zoom mode.
     */
    protected ZoomMode mode = ZoomMode.NONE;

    /**
     * Should touch events be processed. Defaults to false.
     */
    private boolean touchEnabled = false;

    /**
     * A message handler for executing {@link Runnable}s async.
     */
    final Handler handler = new Handler();

    /**
     * Construct new zoomable image view.
     *
     * @param context the context
     * @param attrs   view attributes
     */
    public ZoomableImage(Context context, AttributeSet attrs) {
        // The listener keeps this view so double taps can change its matrix.
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new DoubleTapListener(this, (byte) 0));
        super.setClickable(true);

        // Replaced with a fresh matrix on the first measure that has a drawable.
        matrix.setTranslate(1f, 1f);

        setImageMatrix(matrix);
        // MATRIX scale type is needed for setImageMatrix to control drawing; other types ignore
        // the matrix.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Construct new zoomable image view.
     *
     * @param context the context
     */
    public ZoomableImage(Context context) {
        this(context, null);
    }

    /**
     * Post new animated scroll runnable to {@link #handler}.
     */
    final void postAnimatedScroll(final float x, final float y, final boolean acc) {
        // Runs on the UI thread; a later ACTION_DOWN removes every pending animation from this
        // handler.
        handler.post(new ZoomAnimation(this, x, y, acc));
    }

    /**
     * Gets called when matrix scale changes.
     */
    protected void onZoomChanged() {
    }

    /**
     * Set orginal height and width of the image.
     *
     * @param imageSize a String with the format "WWWxHHH"
     */
    public final void setImageSize(String imageSize) {
        // Input without an "x" makes xsize[1] throw ArrayIndexOutOfBoundsException, which is not
        // caught here.
        String[] xsize = imageSize.split("x");

        try {
            sizeWidth = Integer.parseInt(xsize[0]);
            sizeHeight = Integer.parseInt(xsize[1]);
        } catch (NumberFormatException nfe) {
            // Zero sizes make computeFitScale fall back to the drawable's intrinsic size.
            sizeWidth = 0f;
            sizeHeight = 0f;
        }
    }

    /**
     * Control if view should process touch events or not.
     * Defaults to false.
     *
     * @param touchEnabled should touch events be processed
     */
    public final void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Bounce back to center.
     */
    public void zoomToCenter() {
        postAnimatedScroll(viewWidth / 2, viewHeight / 2, false);
    }

    /**
     * Returns the current scale of this image.
     *
     * @return scale
     */
    public final float getScale() {
        // Before the first measure fitScale is 0, so scale 1 is reported instead of dividing by
        // zero.
        if (fitScale == 0) {
            return 1f;
        }

        matrix.getValues(matrixValues);
        // Scale is relative to the fit scale, so 1 means the image exactly fits the view.
        return matrixValues[Matrix.MSCALE_X] / fitScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            // A change in finger count resets the deltas so the pan does not jump to the new
            // pointer's position.
            if (event.getPointerCount() != this.pointerCount) {
                previousDistance = 0f;
                downPoint.set(0, 0);
                touchDx = 0f;
                touchDy = 0f;
            }

            this.pointerCount = event.getPointerCount();
            // For several pointers getX/getY report pointer 0.
            PointF point = new PointF(event.getX(), event.getY());

            matrix.getValues(matrixValues);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // Stops a running fling or scroll animation so the finger takes over.
                    handler.removeCallbacksAndMessages(null);
                    touchDx = 0f;
                    touchDy = 0f;
                    downPoint.set(point.x, point.y);
                    startPoint.set(downPoint);
                    mode = ZoomMode.DRAG;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == ZoomMode.DRAG || mode == ZoomMode.ZOOM_IN || mode == ZoomMode.ZOOM_OUT) {
                        // After a reset downPoint is (0, 0), so the first MOVE only records the
                        // position; a touch exactly at x or y 0 is never panned from.
                        if (downPoint.x > 0 && downPoint.y > 0) {
                            touchDx = point.x - downPoint.x;
                            touchDy = point.y - downPoint.y;

                            if (event.getPointerCount() == 2) {
                                // Midpoint of the two fingers is the pivot of the scale.
                                float x = (event.getX(0) + event.getX(1)) / 2;
                                float y = (event.getY(0) + event.getY(1)) / 2;
                                // Euclidean distance between the fingers; fingers at (0,0) and
                                // (30,40) give 50.
                                float distance = (float) Math.sqrt(
                                        (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
                                        (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))
                                );

                                if (previousDistance > distance) {
                                    mode = ZoomMode.ZOOM_OUT;
                                } else {
                                    mode = ZoomMode.ZOOM_IN;
                                }

                                float scale;
                                // Division by zero when previousDistance is 0 gives infinity, but
                                // the scale is then not applied.
                                scale = distance / previousDistance;
                                // Zooming in is capped once scale passes 20; zooming out is always
                                // allowed.
                                if (previousDistance != 0 && (getScale() <= 20 || mode == ZoomMode.ZOOM_OUT)) {
                                    // Example: distance 120 after 100 scales by 1.2 around the
                                    // midpoint.
                                    matrix.postScale(scale, scale, x, y);
                                    matrix.getValues(matrixValues);
                                    onZoomChanged();

                                } // TODO: That's some bloody magic on if statements, please verify if thaz correct?
                                previousDistance = distance;
                            }

                            // Panning is applied on every move, also while pinching.
                            translateBy(touchDx, touchDy);
                        }

                        // Updated on every move so each delta is measured from the previous event.
                        downPoint.set(point.x, point.y);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The next two-finger move starts a fresh distance without scaling.
                    previousDistance = 0f;
                    break;

                case MotionEvent.ACTION_UP:
                    mode = ZoomMode.NONE;

                    // Movement under 3 pixels in both axes counts as a tap and starts no fling.
                    if (Math.abs(point.x - startPoint.x) < 3 &&
                        Math.abs(point.y - startPoint.y) < 3) {
                        performClick();
                        break;
                    }

                    // Uses the last move delta as the fling speed.
                    FlingRunnable fling = new FlingRunnable(this, touchDx, touchDy);
                    handler.post(fling);
                    break;

                default:
                    break;
            }

            // Double taps are detected after the own handling so both see every event.
            gestureDetector.onTouchEvent(event);
            setImageMatrix(matrix);
            invalidate();
        }
        // Consumes all events, also when touch is disabled.
        return true;
    }

    /**
     * Moves image by amount defined with the dx and dy.
     *
     * @param dx amount of horizontal translation
     * @param dy amount of vertical translation
     */
    protected void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        // Matrix values are refreshed before the bounds check reads them.
        matrix.getValues(matrixValues);

        fitImageToBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes come from the measure spec and ignore its mode.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        Drawable drawable = getDrawable();

        if (drawable != null) {
            boolean newImage = false;
            boolean updateImage = false;

            // imageWidth 0 means no drawable has been measured yet.
            if (imageWidth != 0) {
                if (imageWidth != drawable.getIntrinsicWidth()
                    || imageHeight != drawable.getIntrinsicHeight()) {
                    updateImage = true;
                }
            } else {
                newImage = true;
            }

            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();

            if (newImage) {
                // First time into this view
                computeFitScale();

                // A new matrix drops the translation set in the constructor.
                matrix = new Matrix();

                matrix.setScale(fitScale, fitScale);
                fitImageToBounds();

                Logger.logDebug(TAG, "init matrix " + this.toString() + ": reset: image sixe " + imageWidth + "x" + imageHeight + " scale " + getScale() + " fit scale " + fitScale);

            } else if (updateImage) {
                // Image has changed
                float prevScale = getScale();

                // Keeps the relative zoom and translation when the drawable size changes.
                computeFitScale();
                float tx = getTranslateX();
                float ty = getTranslateY();

                // setScale also clears translation, so it is restored after.
                matrix.setScale(fitScale * prevScale, fitScale * prevScale);
                matrix.postTranslate(tx, ty);

                Logger.logDebug(TAG, "init matrix " + this.toString() + ": Update: image sixe " + imageWidth + "x" + imageHeight + " prev scale " + prevScale + " new scale " + getScale() + " new fit scale " + fitScale);
                fitImageToBounds();
            }

            setImageMatrix(matrix);
        }

    }

    /**
     * Helper method for computing fit scale with different aspect ratios.
     */
    private void computeFitScale() {
        // Uses the original size only to choose the rule; the scale itself uses the drawable size.
        if (sizeWidth > 0 && sizeHeight > 0) {
            // Scale at which the original image fits the view
            fitScale = Math.min(viewWidth / sizeWidth, viewHeight / sizeHeight);

            // fitScale above 1 means the original would be enlarged to fill the view.
            if (fitScale > 1) {
                // Image is smaller than this view
                // Scale the image so it is as big as the view
                fitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

                // Limit to two thirds of the view-filling scale
                float minScale = Math.min(viewWidth / imageWidth * 0.66f, viewHeight / imageHeight * 0.66f);
                fitScale = Math.min(fitScale, minScale);

            } else {
                // Image is bigger than this view
                // Fit the view
                fitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            }
        } else {
            // No information on original size
            fitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        }
    }

    /**
     * Make sure the image never goes out of view.
     * <p>
     * Centers the image when scaled smaller that panel size.
     */
    protected final void fitImageToBounds() {

        // Below scale 1, or below 1.05 while pinching out, the image snaps back to the fit scale
        // and is centered.
        if (getScale() < 1f || (mode.equals(ZoomMode.ZOOM_OUT) && getScale() < 1.05f)) {
            // Image is smaller than the view
            matrix.setScale(fitScale, fitScale);
            matrix.getValues(matrixValues);

            centerHorizontally();
            centerVertically();

        } else {
            // Image is bigger than this view
            // Make sure the image stays inside the view

            if (getScaledWidth() < viewWidth) {
                // Window is wider that the image
                centerHorizontally();

            } else if (getTranslateX() > 0) {
                // Image is scrolled past its left edge
                // Scroll back to overlay left edge
                matrix.postTranslate(-getTranslateX(), 0);
                matrix.getValues(matrixValues);

            } else if (getBoundsRight() < viewWidth) {
                // Image is scrolled past its right edge
                // Scroll back to overlay right edge
                matrix.postTranslate(viewWidth - getBoundsRight(), 0);
                matrix.getValues(matrixValues);
            }

            if (getScaledHeight() < viewHeight) {
                // Window is higher that the image
                centerVertically();

            } else if (getTranslateY() > 0) {
                // Image is scrolled past its upper edge
                // Scroll back to overlay upper edge
                matrix.postTranslate(0, -getTranslateY());
                matrix.getValues(matrixValues);

            } else if (getBoundsBottom() < viewHeight) {
                // Image is scrolled past its bottom edge
                // Scroll back to overlay bottom edge
                matrix.postTranslate(0, viewHeight - getBoundsBottom());
                matrix.getValues(matrixValues);
            }
        }
    }

    private float getTranslateX() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    private float getBoundsRight() {
        return getTranslateX() + getScaledWidth();
    }

    private float getTranslateY() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    private float getBoundsBottom() {
        return getTranslateY() + getScaledHeight();
    }

    private float getScaledWidth() {
        matrix.getValues(matrixValues);
        return imageWidth * matrixValues[Matrix.MSCALE_X];
    }

    private float getScaledHeight() {
        matrix.getValues(matrixValues);
        return imageHeight * matrixValues[Matrix.MSCALE_Y];
    }

    /**
     * Center the image horizontally in the view.
     */
    private void centerHorizontally() {
        // Example: view 1000, scaled width 600 gives a 200 border on each side.
        float widthBorder = (viewWidth - getScaledWidth()) / 2;
        // Moves by the difference so the left edge ends at the border whatever the current offset.
        matrix.postTranslate(widthBorder - getTranslateX(), 0);
        matrix.getValues(matrixValues);
    }

    /**
     * Center the image vertically in the view.
     */
    private void centerVertically() {
        float heightBorder = (viewHeight - getScaledHeight()) / 2;
        matrix.postTranslate(0, heightBorder - getTranslateY());
        matrix.getValues(matrixValues);
    }
}
