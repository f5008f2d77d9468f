package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A control with PathView component and supporting MediaPickListener.
 */
public class PathViewControl extends LinearLayout
{
  private ContentMedia media;

  private final PathView pathView;

  private String text;

  MediaPickListener listener;

  /**
   * Constructor for creating the PathViewControl from layout XML file.
   * 
   * @param context the Context to use
   * @param attrs the AttributeSet for the control
   */
  public PathViewControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    inflate(context, R.layout.path_view_control_layout, this);
    pathView = (PathView) findViewById(R.id.view_path);
    pathView.setPathListener(new PathViewControlListener(this));
  }

  /**
   * Show the specified ContentMedia in the path view control.
   * 
   * @param media the ContentMedia to show
   */
  public final void showMedia(ContentMedia media)
  {
    text = null;
    // If the media is unchanged or null, the view only scrolls to the end instead of rebuilding.
    if (media != null && !media.equals(this.media))
    {
      this.media = media;
      pathView.showMedia(this.media);
    }
    else
    {
      pathView.scrollToEnd();
    }
  }

  /**
   * Updates the path view for the specified space.
   * 
   * @param spaces
   *          the space to set as input
   */
  public final void showSpaces(ContentMedia spaces)
  {
    text = null;
    // Spaces share the media field with showMedia, so switching between the two modes with equal
    // media will not rebuild.
    if (spaces != null && !spaces.equals(media))
    {
      media = spaces;
      pathView.showSpaces(media);
    }
    else
    {
      pathView.scrollToEnd();
    }
  }

  /**
   * Show the specified path item text only in the current path view.
   * 
   * @param text
   *          the path item text to show
   */
  public final void showText(String text)
  {
    // A null text clears the media but leaves the previous items on screen.
    this.text = text;
    media = null;
    if (text != null)
      pathView.showText(text);
  }

  /**
   * Setter for the navigation listener.
   * 
   * @param listener the MediaPickListener to pass the path view
   *                 selection to
   */
  public final void setListener(MediaPickListener listener)
  {
    this.listener = listener;
  }

  public final String getCurrentPath()
  {
    return pathView.getCurrentPath();
  }
}
