package com.telteno.mobile.sync;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.util.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseViewActivity extends FragmentActivity
{
  private static final String TAG = LicenseViewActivity.class.getSimpleName();

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.license_view);

    View logo = findViewById(R.id.poweredByLogo);
    // The logo is hidden only when the layout contains it and the boolean resource turns it off;
    // INVISIBLE still keeps its space in the layout.
    if (logo != null && !getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
      logo.setVisibility(View.INVISIBLE);

    TextView copyrightView = (TextView) findViewById(R.id.copyright);
    String crtxt = readAsset("telteno_copyright.txt");
    copyrightView.setText(Html.fromHtml(crtxt)+"\n");

    TextView licenseView = (TextView) findViewById(R.id.license);
    CharSequence lictxt = readAsset("codec_license.txt") + "\n\n\n" + readAsset("notice.txt");
    licenseView.setText(lictxt);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume()
  {
    CharSequence title = getTitle();
    ActionBar actionBar = getActionBar();
    // The action bar is set up before super.onResume, with an up arrow and the activity title; the
    // transparent icon shows no app icon.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    actionBar.setTitle(title);
    actionBar.setIcon(android.R.color.transparent);

    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // The up action enabled in onResume closes this screen.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private String readAsset(String fileName)
  {
    try
    {
      InputStream is = getAssets().open(fileName);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      StringBuilder sb = new StringBuilder();

      String line = null;
      while ((line = reader.readLine()) != null)
      {
        // readLine strips line endings, so each line gets a newline back; a file of lines "a" and
        // "b" gives "a\nb\n".
        sb.append(line).append("\n");
      }
      reader.close();
      return sb.toString();
    }
    catch (FileNotFoundException ex)
    {
      Logger.logError(TAG, "file not found: " + ex);
    }
    catch (IOException ex)
    {
      Logger.logError(TAG, "IO failed: " + ex);
    }
    return null;
  }
}
