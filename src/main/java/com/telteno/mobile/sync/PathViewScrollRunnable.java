/*
 * Scrolls a horizontal scroll view all the way to its right edge when run.
 */
package com.telteno.mobile.sync;

import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

final class PathViewScrollRunnable implements Runnable {

	final PathView pathView;
	/**
	 * This is held as a `ViewParent` and cast to `HorizontalScrollView` in `run`, so it must
	 * really be one.
	 */
	final ViewParent scrollView;

	PathViewScrollRunnable(PathView pathView, ViewParent scrollView) {
		this.pathView = pathView;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		((HorizontalScrollView) scrollView).fullScroll(View.FOCUS_RIGHT);
	}
}
