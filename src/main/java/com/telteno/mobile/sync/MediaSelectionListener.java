/*
 * Callback that receives the media item a user selected.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

public interface MediaSelectionListener {
	
	public void onMediaSelected( ContentMedia media );
}
