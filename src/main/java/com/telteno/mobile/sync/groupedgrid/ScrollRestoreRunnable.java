package com.telteno.mobile.sync.groupedgrid;

/** Scrolls the fragment's grid back to the position and offset saved when it paused. */
final class ScrollRestoreRunnable implements Runnable {

    final GroupedGridFragment fragment;

    ScrollRestoreRunnable(final GroupedGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fragment's grid must exist when this runs.
        fragment.gridView.setSelectionFromTop(fragment.lastScrollPosition, fragment.lastScrollOffset);
    }
}
