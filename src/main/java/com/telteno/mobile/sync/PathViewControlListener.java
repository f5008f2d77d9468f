/*
 * Relays a media selection from the path view to the control's picker listener, turning it into a
 * pick.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class PathViewControlListener implements MediaSelectionListener {
	
	final PathViewControl control;
	
	PathViewControlListener(PathViewControl control) {
		this.control = control;
	}

	@Override
	public final void onMediaSelected( ContentMedia media ) {
		// The listener may be unset, and then the selection is dropped.
		if( control.listener != null ) {
			control.listener.onMediaPicked(media);
		}			
	}



}
