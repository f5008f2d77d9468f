package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

/**
 * Provides a SeekBar with vertical orientation.
 */
public class GridSeekBar extends SeekBar
{
  private boolean touching;

  private int lastProgress;

  private ThumbnailListener progressListener;

  /**
   * Constructor for creating the seekbar layout from XML.
   *
   * @param context the context
   * @param attributeSet the attributeset
   */
  public GridSeekBar(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
  }

  /**
   * Sets the listener notified of progress changes.
   *
   * @param listener the ThumbnailListener
   */
  public final void setProgressListener(ThumbnailListener listener)
  {
    progressListener = listener;
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldin, int oldout)
  {
    /*
     * causes inversion of vertical (here width) and horizontal (here height)
     * dimensions
     */
    super.onSizeChanged(height, width, oldout, oldin);
  }

  @Override
  protected void onMeasure(int width, int height)
  {
    // Measures with the specs swapped, then swaps the result back.
    super.onMeasure(height, width);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    // Rotating by -90 degrees and shifting by the height puts the horizontal drawing back into
    // view as a vertical bar.
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!isEnabled())
    {
      return false;
    }

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        setVisibility(View.VISIBLE);
        // Touch Y maps to the index from the top. For example, with max 100, height 400 and y 100,
        // progress is 25 and the bar shows 75. The result is capped at max when y goes past
        // the height.
        int progress = Math.min(getMax(), Math.max(0, (int) (getMax() * event.getY() / getHeight())));
        super.setProgress(getMax() - progress);
        // Re-applies the swapped size so the thumb moves to the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (progressListener != null)
        {
          // The listener gets the top-based index, not the inverted bar value.
          progressListener.onItemChanged(progress);
        }
        touching = true;

        // Reset possibly started fadeout animator of parent view.
        if (getParent() != null)
        {
          ((View) getParent()).clearAnimation();
        }
        break;

      case MotionEvent.ACTION_UP:
      // Releasing or cancelling ends the drag, so setProgress updates are accepted again, and the
      // thumbnails are cleared.
      case MotionEvent.ACTION_CANCEL:
        touching = false;
        fadeOut();
        if (progressListener != null)
        {
          progressListener.onThumbnailsCleared();
        }
        break;
    }
    return true;
  }

  @Override
  public void setProgress(int progress)
  {
    /*
     * Override to avoid interference between this view and the thumb drag by
     * the user.
     */
    if (!touching)
    {
      // Show the parent again only if the progress has actually changed.
      if (lastProgress != progress && getParent() != null)
      {
        ((View) getParent()).setVisibility(View.VISIBLE);
      }

      lastProgress = progress;

      /*
       * Set progress as the seekbar max value subtract the progress
       * in order to reverse the transformed horizontal layout, which actually
       * is forced to be a vertical layout here.
       */
      super.setProgress(getMax() - progress);
      onSizeChanged(getWidth(), getHeight(), 0, 0);

      // Alpha out to hide the view when kept static for some time.
      fadeOut();
    }
  }

  /**
   * Fades the parent out over one second and keeps it invisible afterwards because of
   * setFillAfter. Touching or a changed progress brings it back.
   */
  private void fadeOut()
  {
    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
    animation.setFillAfter(true);
    animation.setDuration(1000);
    animation.setInterpolator(new AccelerateInterpolator(2.0f));
    if (getParent() != null)
    {
      ((View) getParent()).startAnimation(animation);
    }
  }
}
