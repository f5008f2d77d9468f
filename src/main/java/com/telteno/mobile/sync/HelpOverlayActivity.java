/*
 * Shows the help overlay layout; the done button's close listener is attached in onResume, so it
 * is set again each time the screen returns to the foreground.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

public class HelpOverlayActivity extends FragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_overlay);

  }

  @Override
  protected void onResume()
  {
    super.onResume();
    Button helpOverlayDoneButton = (Button) findViewById(R.id.helpOverlayDoneButton);
    helpOverlayDoneButton.setOnClickListener(new HelpOverlayCloseListener(this));
  }
}
