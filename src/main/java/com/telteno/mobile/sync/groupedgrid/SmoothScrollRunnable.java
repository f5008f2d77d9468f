package com.telteno.mobile.sync.groupedgrid;

/** Smoothly scrolls the fragment's grid by the distance between two offsets. */
final class SmoothScrollRunnable implements Runnable {
  
  final GroupedGridFragment fragment;
  
  final int scrollFrom;
  final int scrollTo;
  
  SmoothScrollRunnable(GroupedGridFragment fragment, int scrollFrom, int scrollTo) {
    this.fragment = fragment;
    this.scrollFrom = scrollFrom;
    this.scrollTo = scrollTo;
  }

  @Override
  public final void run() {
    // Scrolls by scrollFrom minus scrollTo over 200 ms. Example: from 500 to 300 scrolls 200
    // pixels down.
    fragment.gridView.smoothScrollBy(scrollFrom - scrollTo, 200);
  }
}
