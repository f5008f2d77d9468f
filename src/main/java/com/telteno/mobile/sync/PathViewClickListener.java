/*
 * Forwards a tap on a path segment to the path view's listener, passing the media item stored in
 * the tapped view's tag.
 */
package com.telteno.mobile.sync;

import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class PathViewClickListener implements View.OnClickListener {

	final PathView pathView;

	PathViewClickListener(PathView pathView) {
		this.pathView = pathView;
	}

	@Override
    public final void onClick(View v) {
		// Each segment view must carry a `ContentMedia` as its tag, or this cast fails.
		ContentMedia media = (ContentMedia) v.getTag();
		pathView.pathListener.onMediaSelected(media);
	}
}
