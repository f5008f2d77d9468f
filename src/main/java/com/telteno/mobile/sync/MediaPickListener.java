/*
 * Callback that receives the media item a user picked.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

public interface MediaPickListener {
	public void onMediaPicked( ContentMedia media );
}
