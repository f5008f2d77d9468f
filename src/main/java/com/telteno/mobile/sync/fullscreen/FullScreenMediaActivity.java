/*
 * Full-screen host that reads the ContentMedia from the launch intent and shows it in one fragment
 * chosen by media type. Pause requests and MediaPlayer error and seek callbacks are forwarded to
 * whichever fragment is attached. It keeps at most one error dialog, which cannot be cancelled and
 * whose only button is OK.
 */
package com.telteno.mobile.sync.fullscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

public class FullScreenMediaActivity extends FragmentActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	private static final String TAG = FullScreenMediaActivity.class.getSimpleName();
	private ContentMedia media = null;
	private Fragment mediaFragment = null;
	private AlertDialog errorDialog;
	/**
	 * Callers put the serializable ContentMedia under this key; onCreate reads it back.
	 */
	public static final String MEDIA_EXTRA_KEY = TAG + ".media";

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_media);
		
		final Intent i = getIntent();		
		this.media = (ContentMedia)i.getSerializableExtra(MEDIA_EXTRA_KEY);
		// Fails with a JUnit assertion error when the intent has no media.
		Assert.assertNotNull("ContentMedia not provided for media.", this.media);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		if (null == this.mediaFragment) {
			FragmentManager fm = getSupportFragmentManager();			
			// A fragment the FragmentManager already holds under the tag is reused instead of
			// adding a second one.
			this.mediaFragment = fm.findFragmentByTag("media.fragment.tag");
			if (this.mediaFragment == null) {				
				if (ContentType.MEDIA_VIDEO == this.media.type) {
					this.mediaFragment = new FullScreenVideoFragment(this.media);
				} else if (ContentType.MEDIA_AUDIO == this.media.type) {
					this.mediaFragment = new FullScreenAudioFragment(this.media);
				}				
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.fullscreenMediaContainer, this.mediaFragment, "media.fragment.tag");
				ft.commit();
			}		
		}
	}
		
	@Override
	protected void onPause() {		
		// While paused, pausePlayback returns false and the MediaPlayer callbacks are not
		// forwarded, because no fragment is referenced.
		this.mediaFragment = null;
		super.onPause();
	}
	
	/**
	 * Returns the fragment's pause result, or false when no video or audio fragment is attached.
	 */
	public final boolean pausePlayback() {		
		boolean displaying = false;
		if (null != this.mediaFragment) {
			if (this.mediaFragment instanceof FullScreenVideoFragment) {
				displaying = ((FullScreenVideoFragment)this.mediaFragment).pausePlayback();
			} else if (this.mediaFragment instanceof FullScreenAudioFragment) {
				displaying = ((FullScreenAudioFragment)this.mediaFragment).pausePlayback();
			}
		}	
		return displaying;
	}
	
	public final void showErrorDialog(String errorMessage) {		
		if(FileUtils.isEmpty(errorMessage))	{
			Logger.logDebug(TAG, "No error message for showErrorDialog");
		}else {
            // An existing dialog blocks every later message, which is only logged.
            if (errorDialog != null) {
                Logger.logDebug(TAG, "Already displaying error dialog, not displaying '" + errorMessage + "' -error.");
            } else {
                DialogInterface.OnClickListener exitClickListener = new ExitClickListener(this);
                errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DIALOG_THEME))
                        .setMessage(errorMessage)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), exitClickListener)
                        .create();
                errorDialog.show();
            }
		}
	}
	
	public final void showErrorDialogFromResource(int idResId) {
		this.showErrorDialog(getString(idResId));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean res = false;
		// Returns false when no fragment is attached or it does not listen for errors.
		if (null != mediaFragment && mediaFragment instanceof MediaPlayer.OnErrorListener) {
			res = ((MediaPlayer.OnErrorListener)mediaFragment).onError(mp, what, extra);
		}
		return res;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (null != mediaFragment && mediaFragment instanceof MediaPlayer.OnSeekCompleteListener) {
			((MediaPlayer.OnSeekCompleteListener)mediaFragment).onSeekComplete(mp);			
		}
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// Broadcasts go through the application context instead of this activity.
		SyncApplication.getAppContext().sendBroadcast(intent);
	} 
	
}
