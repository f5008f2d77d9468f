package com.telteno.mobile.sync.groupedgrid;

/** Kinds of screens the grouped grid can show. */
public enum GroupViewType {
  HOME,
  SEARCH_RESULTS,
  SINGLE_FILETYPE_VIEW,
  FOLDER_NAVIGATION_VIEW,
  COLLECTIONS_ROOT_VIEW,
  COLLECTION_ITEMS_VIEW,
  COLLABORATIONS_ROOT_VIEW,
  COLLABORATION_ITEMS_VIEW;
  
  private GroupViewType() {
  }
}
