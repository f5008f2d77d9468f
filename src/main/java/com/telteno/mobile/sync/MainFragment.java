/*
 * Gives the main fragments do-nothing defaults for subclasses to override, recomputes the tile
 * width from resources on every start, and on every resume asks the hosting activity, which must
 * be a MainActivity, to update its sidebar.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telteno.mobile.sync.util.DisplayUtils;

/**
 * Provides the common base for the main fragments.
 */
public abstract class MainFragment extends Fragment
{
  public void refresh()
  {
    // do nothing by default
  }

  public void vibrate(long[] pattern)
  {
  }

  public float getProgress()
  {
    return 0.0f;
  }

  public boolean isBusy()
  {
    return false;
  }

  public void updateState()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    DisplayUtils.computeTileWidth(getResources());
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Update sidebar
    ((MainActivity) getActivity()).updateSidebar();
  }
}
