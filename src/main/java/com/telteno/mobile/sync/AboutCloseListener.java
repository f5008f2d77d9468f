/*
 * Click handler that closes the AboutActivity it was built with by calling finish on every click.
 */
package com.telteno.mobile.sync;

import android.view.View;

final class AboutCloseListener
    implements View.OnClickListener
{
    final AboutActivity activity;

    AboutCloseListener(AboutActivity aboutactivity)
    {
        activity = aboutactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
