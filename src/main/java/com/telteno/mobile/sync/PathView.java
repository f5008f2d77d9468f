package com.telteno.mobile.sync;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.cache.SyncDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The PathView represents the Media Gallery path to the currently opened folder.
 */
public class PathView extends LinearLayout
{
  private final Handler handler;

  private String currentPath = "";

  private final int textStyle;
  private final String rootPath;

  protected int textColor;

  MediaSelectionListener pathListener;

  /**
   * Constructor for creating the view from layout XML file.
   * 
   * @param context the context
   * @param attrs the attrs
   */
  public PathView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    textStyle = R.style.ACTIONBAR_PATH;
    handler = new Handler();
    // Walking up stops at this root path, and a "sources" entry is then added for it.
    rootPath = "/me/files/devices";

    setGravity(Gravity.CENTER_VERTICAL);
    setOrientation(LinearLayout.HORIZONTAL);
    textColor = getResources().getColor(android.R.color.white);
  }

  /**
   * Getter for the current path.
   * 
   * @return the current path or empty String if not available
   */
  public final String getCurrentPath()
  {
    return currentPath;
  }

  /**
   * Listener for changes in path selection.
   * 
   * @param listener the MediaSelectionListener
   */
  public final void setPathListener(MediaSelectionListener listener)
  {
    pathListener = listener;
  }

  /**
   * Show the specified text only in the view and clear any previous items.
   * 
   * @param text the text to show
   */
  public final void showText(String text)
  {
    removeAllViews();
    TextView textItem = createTextView();
    textItem.setText(text);
    textItem.setTextColor(textColor);
    addView(textItem);
  }

  /**
   * Update the path for the specified ContentMedia and show it in the view. Any previous items are cleared.
   * 
   * @param media the ContentMedia in question
   */
  public final void showMedia(ContentMedia media)
  {
    removeAllViews();
    List<View> pathItems = new ArrayList<View>();
    boolean firstItem = true;
    if (media != null)
    {
      // Checks the device on both lookups. deviceId is null-checked only after the first call to
      // findDevice.
      boolean isDeviceBackup = SyncDatabase.getDeviceByDataFolder(media.backupPath) != null
          && media.backupPath != null
          && SyncDatabase.getDeviceByDataFolder(media.backupPath) != null;

      // Device folders reset currentPath so a backup-point path from an earlier device does not
      // stay.
      if (media.isDeviceFolder()) // clear the stored media path when viewing device folders, so that we don't keep old path
        currentPath = "";

      while (media != null && !media.path.equals(rootPath))
      {
        // the row item to be added to path
        boolean nestedMedia = currentPath.length() != 0 && media.path.contains(currentPath) && !media.path.equals(currentPath);
        boolean isBackupPoint = media.isBackupPoint();

        // The first backup point reached becomes currentPath, but one found inside an already
        // stored backup path does not replace it.
        if (isBackupPoint && !nestedMedia)
          currentPath = media.path;

        addPathItem(media, isDeviceBackup, pathItems, nestedMedia,
            createItemView(media, ContentMedia.getDisplayTitle(getContext(), media), firstItem), isBackupPoint);

        if (media.isWebDeviceFolder()) // stop at web devices
        {
          media = null;
          firstItem = false;
          break;
        }

        // A backup point jumps straight to its device root instead of its real parent, skipping
        // the folders between them.
        media = getParentMedia(media, nestedMedia, isBackupPoint);
        firstItem = false;
      }

      // Always add entry point to sources view from the media's parent folder.
      if (media != null && media.path.equals(rootPath))
      {
        // The sources item is clickable only when it is the only item, because createItemView's
        // clickable flag leaves the listener off.
        TextView sourcesItem = createItemView(null, getResources().getString(R.string.GRIDVIEW_SOURCES_TITLE), pathItems.isEmpty());
        sourcesItem.setTag(media);
        pathItems.add(sourcesItem);
      }

      addItems(pathItems);
      scrollToEnd();
    }
  }

  /**
   * Updates the path for the specified space. Any previous items are cleared.
   * 
   * @param media
   *          the group space to update the view for
   */
  public final void showSpaces(ContentMedia media)
  {
    removeAllViews();
    if (media != null)
    {
      boolean firstItem = true;
      List<View> pathItems = new ArrayList<View>();
      if (media == MainActivity.COLLABORATIONS_ROOT_MEDIA)
      {
        pathItems.add(createItemView(MainActivity.COLLABORATIONS_ROOT_MEDIA,
            getResources().getString(R.string.GROUP_SPACES_TITLE_ANDROID), false));
        addItems(pathItems);
        scrollToEnd();
      }
      else
      {
        while (media != null)
        {
          // the row item to be added to path
          final boolean isBackupPoint = false;
          final boolean nestedMedia = false;
          final boolean isDeviceBackup = false;
          addPathItem(media, isDeviceBackup, pathItems, nestedMedia, createItemView(media,
              ContentMedia.getDisplayTitle(getContext(), media), firstItem), isBackupPoint);

          if (media.type == ContentType.FSIO_COLLABORATION) // abort in the actual root folder
          {
            media = null;
            firstItem = false;
            break;
          }

          media = getParentMedia(media, nestedMedia, isBackupPoint);
          firstItem = false;
        }

        pathItems.add(createItemView(MainActivity.COLLABORATIONS_ROOT_MEDIA,
            getResources().getString(R.string.GROUP_SPACES_TITLE_ANDROID), firstItem));
        addItems(pathItems);
        scrollToEnd();
      }
    }
  }

  private static ContentMedia getParentMedia(ContentMedia media, boolean nestedMedia, boolean isBackupPoint)
  {
    // A backup point's parent is the device folder under the devices root, found by device id. Any
    // other media uses its stored parent.
    return isBackupPoint && !nestedMedia ? SyncDatabase.findByParentAndName("/me/files/devices"
        + "/" + SyncDatabase.queryDeviceByDataFolder(media.backupPath,
        ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase()).getFolderId(),
        ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase()) : // parent item
        SyncDatabase.findByKey(media, ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
  }

  /**
   * Inside a device backup, only device folders, backup points and nested media are shown, which
   * hides the platform folders in between.
   */
  private static void addPathItem(ContentMedia media, boolean isDeviceBackup, List<View> pathItems, boolean nestedMedia, TextView textView, boolean isBackupPoint)
  {
    if (media.isDeviceFolder()) // always show device root
    {
      pathItems.add(textView);
    }
    else if (!isDeviceBackup || isBackupPoint || nestedMedia) // has own platform-specific parent media item - direct access to root device and all subfolders
    {
      pathItems.add(textView);
    }
  }

  private TextView createItemView(ContentMedia media, String text, boolean clickable)
  {
    TextView pathItem = createTextView();
    pathItem.setBackgroundResource(R.drawable.action_item_background_selector);
    // Despite the name, a true value means no click listener. The first and current item is
    // therefore not tappable.
    if (clickable)
    {
      pathItem.setText(text);
    }
    else
    {
      pathItem.setText(text);
      pathItem.setOnClickListener(new PathViewClickListener(this));
    }
    pathItem.setTextColor(textColor);
    pathItem.setTag(media); // cache current media item
    return pathItem;
  }

  private TextView createTextView()
  {
    TextView textView = new TextView(getContext());
    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    textView.setGravity(Gravity.CENTER);
    textView.setTextAppearance(getContext(), textStyle);
    return textView;
  }

  private void addItems(List<View> pathItems)
  {
    // Items are collected from the leaf upward, so reversing them puts the root first. A separator
    // goes between items but not before the first.
    Collections.reverse(pathItems);
    for (View path : pathItems)
    {
      if (getChildCount() > 0)
      {
        TextView textView = new TextView(getContext());
        textView.setText(" > ");
        textView.setTextColor(Color.argb(
            getResources().getInteger(R.integer.AlphaSemiTransparent),
            Color.red(textColor),
            Color.green(textColor),
            Color.blue(textColor)));
        addView(textView);
      }
      addView(path);
    }
  }

  /**
   * Instructs the view to scroll completely to the end and reveal the full path.
   */
  public final void scrollToEnd()
  {
    ViewParent parent = getParent();

    // Scroll only when hosted in a horizontal scroll view.
    if (parent instanceof HorizontalScrollView)
    {
      // Dropping pending posts leaves at most one scroll queued.
      handler.removeCallbacksAndMessages(null); // just in case we haven't ran previous scroll to end
      handler.post(new PathViewScrollRunnable(this, parent));
    }
  }
}
