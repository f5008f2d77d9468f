package com.telteno.mobile.sync.sidedrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileTypeIconResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backs a two-level drawer. groups holds the top rows in display order, and childrenByGroup maps a
 * header row to its child list. Row ids are title resource ids or, for collections, spaces and
 * folders, hash codes of the path or name.
 */
public final class SideDrawerAdapter extends BaseExpandableListAdapter {
  
  /** List of top group rows (any rows having children are groups) */
  private final ArrayList groups = new ArrayList();
  /** Children of the groups */
  private final HashMap childrenByGroup = new HashMap();

  /** Top level item that are groups */
  private RowView homeItem = null;
  private RowView collectionsItem = null;
  private RowView groupSpacesItem = null;
  private RowView sourcesItem = null;

  /** list of current available collections */
  private ArrayList collections = new ArrayList();
  /** list of current available spaces */
  private List groupSpaces = new ArrayList();
  
  /**
   * Device folders listed under the sources group, sorted by name. The All and
   * Web folders are left out; the Web folder is kept separately.
   */
  private final ArrayList folders = new ArrayList();
  
  private DeviceFolder webFolder = null;
  
  final Context context;

  public SideDrawerAdapter(Context context)
  {
    this.context = context;
    // There are multiple GROUPs (tree has sub group level).
    
    // Top level item that are groups
    homeItem = new ExpandableHeaderItem(this, R.string.SIDEBAR_HOME_TITLE);
    groups.add(homeItem);
    
    // Children of the Home item
    ArrayList homeItems = new ArrayList();
    homeItems.add(new SelectableItem(this, R.drawable.sidebar_pictures, R.string.FILTERS_SELECT_PHOTOS_TITLE));
    homeItems.add(new SelectableItem(this, R.drawable.sidebar_video, R.string.FILTERS_SELECT_VIDEOS_TITLE));
    homeItems.add(new SelectableItem(this, R.drawable.sidebar_music, R.string.FILTERS_SELECT_MUSIC_TITLE));
    homeItems.add(new SelectableItem(this, R.drawable.sidebar_documents, R.string.FILTERS_SELECT_DOCUMENTS_TITLE));

    if (SyncApplication.isSmsBackupEnabled()) {
      homeItems.add(new SelectableItem(this, R.drawable.sidebar_messages, R.string.SIDEBAR_MESSAGES_TITLE));
    }

    if (SyncApplication.isContactsBackupEnabled()) {
      homeItems.add(new SelectableItem(this, R.drawable.sidebar_contacts, R.string.SIDEBAR_CONTACTS_TITLE));
    }
    
    homeItems.add(new SelectableItem(this, R.drawable.sidebar_other, R.string.FILTERS_SELECT_OTHER_TITLE));
    
    childrenByGroup.put(homeItem, homeItems);
    
    // Top level item that are groups
    collectionsItem = new ExpandableHeaderItem(this, R.string.COLLECTIONS);
    // Each header must be assigned before its load method runs, because the loaders store the
    // children under that header as the map key.
    groups.add(collectionsItem);
    
    // Children of the collections item
    loadCollections();
    // With the feature off, groupSpacesItem stays null and there is no Group Spaces header, so
    // every later group sits one position earlier.
    if (context.getResources().getBoolean(R.bool.BOOL_GROUP_SPACES_FEATURE_ON)) {
      groupSpacesItem = new ExpandableHeaderItem(this, R.string.GROUP_SPACES_TITLE_ANDROID);
      groups.add(groupSpacesItem);

      // Children of the Group Spaces item
      loadGroupSpaces();
    }

    // Top level item that are groups
    sourcesItem = new ExpandableHeaderItem(this, R.string.SIDEBAR_SOURCES_TITLE);
    groups.add(sourcesItem);
    
    // Children of the Source items
    loadFolders();
    
    // Sync, the divider and Settings have no children. Settings is a plain SideDrawerItem, so
    // selection never marks it.
    groups.add(new SelectableItem(this, R.drawable.sidebar_sync, R.string.SIDEBAR_SYNC_TITLE));
    groups.add(new DividerItem(this));
    
    groups.add(new SideDrawerItem(this, R.drawable.sidebar_settings, R.string.SIDEBAR_SETTINGS_TITLE));
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    // The expand state is set before the view is built so the arrow matches it. A new view is
    // inflated on every call, and convertView is not reused.
    RowView item = (RowView)this.getGroup(groupPosition);
    if (item instanceof ExpandableHeaderItem) {
      ((ExpandableHeaderItem)item).setExpanded(isExpanded);
    }
    return ((RowView)groups.get(groupPosition)).createView(false, parent);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Groups that are not SideDrawerItems, such as the divider, get id 0.
    long id = 0;
    RowView item = (RowView)groups.get(groupPosition);
    if (item instanceof SideDrawerItem) {
      id = ((SideDrawerItem)item).getTitleRes();
    }
    return id;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    Object child = null;
    RowView group = (RowView)groups.get(groupPosition);
    // A group without a child list yields null.
    if (group != null) {
      ArrayList children = (ArrayList)childrenByGroup.get(group);
      if (children != null) {
        child = children.get(childPosition);
      }
    }
    return child;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    long id = 0;
    RowView item = (RowView)getChild(groupPosition, childPosition);
    if (item instanceof SideDrawerItem) {
      id = ((SideDrawerItem)item).getTitleRes();
    }
    return id;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    RowView item = (RowView)getChild(groupPosition, childPosition);
    return item.createView(true, parent);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    int count = 0;
    RowView group = (RowView)groups.get(groupPosition);
    if (group != null) {
      ArrayList children = (ArrayList)childrenByGroup.get(group);
      if (children != null) {
        count = children.size();
      }
    }
    return count;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }
  
  @Override
  public boolean hasStableIds() {
    // Ids come from resource ids and hash codes, which can coincide, and the rows change on every
    // reload.
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
  }
  
  /**
   * Every selectable row at both levels is touched: rows whose id equals titleRes are selected and
   * all others are cleared. Two rows sharing an id both end up selected.
   */
  public void selectById(int titleRes) {
    // Update SelectableItem(s)
    for(RowView item : (ArrayList<RowView>) groups) {
      if (item instanceof SelectableItem) {
        SelectableItem selectable = (SelectableItem)item;
        if (selectable.getTitleRes() == titleRes) {
          selectable.setSelected(true);
        } else {
          selectable.setSelected(false);
        }
      }
      if (childrenByGroup.containsKey(item)) {
        ArrayList<RowView> children = (ArrayList<RowView>)childrenByGroup.get(item);
        for(RowView child : children) {
          if (child instanceof SelectableItem) {
            SelectableItem selectable = (SelectableItem)child;
            if (selectable.getTitleRes() == titleRes) {
              selectable.setSelected(true);
            } else {
              selectable.setSelected(false);
            }
          }
        }
      }
    }
  }

  /**
   * position is a group index. Child rows are not considered.
   */
  public boolean isChecked (int position) {
    boolean checked = false;
    RowView item = (RowView) getGroup(position);
    if (item instanceof SelectableItem)
    {
      checked = ((SelectableItem)item).isSelected();
    }
    return checked;
  }

  /**
   * Title of the first selected group row, or null when none is selected.
   */
  public String getSelectedItem() {
    for(RowView item : (ArrayList<RowView>) groups) {
      if (item instanceof SelectableItem && ((SelectableItem)item).isSelected()) {
        return ((SelectableItem)item).getTitle();
      }
    }
    return null;
  }

  /**
   * Get id of the element specified by the filter name.
   * @param filterName name of the filter to find the id
   * @return id of the element specified or 0 if no id found
   */
  public int findIdByTag(String filterName)
  {
    if (filterName != null)
    {
      // Matches the visible title, not the device-name tag. Groups are searched in order, each
      // header before its children, and the first match wins.
      for(RowView item : (ArrayList<RowView>) groups) {
        if (item instanceof SelectableItem) {
          SelectableItem selectable = (SelectableItem)item;
          if (selectable != null)
          {
            String title = selectable.getTitle();
            if (title != null && filterName.equals(title)) {
              return selectable.getTitleRes();
            }
          }
        }
        if (childrenByGroup.containsKey(item)) {
          ArrayList<RowView> children = (ArrayList<RowView>)childrenByGroup.get(item);
          for(RowView child : children) {
            if (child instanceof SelectableItem) {
              SelectableItem selectable = (SelectableItem)child;
              if (selectable != null)
              {
                String title = selectable.getTitle();
                if (title != null && filterName.equals(title)) {
                  return selectable.getTitleRes();
                }
              }
            }
          }
        }
      }
    }
    return 0;
  }

  /**
   * Sets the selection state of the selectable item giving the id of the group space.
   * @param media the media to be selected including the space id 
   */
  public void selectGroupSpace (ContentMedia media)
  {
    if (groupSpaces != null) {
      for (ContentMedia item : (List<ContentMedia>) groupSpaces) {
        // Space rows use the path hash as their id (see createCollectionItem). If no loaded space
        // matches, the selection is left unchanged.
        if (item.path.hashCode() == media.path.hashCode()) {
          selectById(media.path.hashCode());
          break;
        }
      }
    }
  }
  
  /**
   * Sets the selection state of the selectable item giving a collection. This will unselect
   * all other selectable items.
   * @param list the collection to be selected.
   */
  public void selectCollection (ContentMedia list)
  {
    if (collections != null) {
      for (ContentMedia item : (ArrayList<ContentMedia>) collections) {
        // collections also holds lists that need a refresh, and those have no row. Selecting one
        // clears every row and selects none.
        if (item.path.hashCode() == list.path.hashCode()) {
          selectById(list.path.hashCode());
          break;
        }
      }
    }
  }
 
  /**
   * Unselects all selectable items from all groups.
   */
  public void clearSelection() {
    for(RowView item : (ArrayList<RowView>) groups) {
      if (item instanceof SelectableItem) {
        ((SelectableItem)item).setSelected(false);
      }
      if (childrenByGroup.containsKey(item)) {
        ArrayList<RowView> children = (ArrayList<RowView>)childrenByGroup.get(item);
        for(RowView child : children) {
          if (child instanceof SelectableItem) {
            ((SelectableItem)child).setSelected(false);
          }
        }
      }
    }
  }
  
  /**
   * Search for group and child items see if a item with given titleRes is present.
   * @param titleRes title resource id to match
   * @return index of the group the item is found, index ignoring expanded children
   */
  public int indexOfId(int titleRes) {
    // Returns the group index even when the match is a child. Only SideDrawerItem groups and their
    // children are searched, and the result is -1 when nothing matches.
    for (int i=0; i<groups.size(); i++) {
      RowView item = (RowView)groups.get(i);
      if (item instanceof SideDrawerItem) {
        if (titleRes == ((SideDrawerItem)item).getTitleRes()) {
          return i;
        }
        // On group level not found, see whether a child exists.
        ArrayList children = (ArrayList)childrenByGroup.get(item);
        if (children != null) {
          for (int j=0; j<children.size(); j++) {
            RowView child = (RowView)children.get(j);
            if (child instanceof SideDrawerItem) {
              if (titleRes == ((SideDrawerItem)child).getTitleRes()) {
                return i;
              }
            }
          }
        }
      }
    }
    return -1;
  }
  
  /**
   * See whether the item with given id belongs to the sources group.
   * @param titleRes id of the item
   * @return true if the group of the item is the sources header. False if not.
   */
  public boolean isHeaderAt(int titleRes) {
    int no = indexOfId(titleRes);
    // Precondition: titleRes must belong to a header or to a child of one. Otherwise getGroup(-1)
    // or the cast throws.
    ExpandableHeaderItem item = (ExpandableHeaderItem)getGroup(no);
    return item == sourcesItem;
  }
  
  /**
   * Loads collections into the adapter for providing view.
   */
  public void loadCollections() {
    collections.clear();
    ArrayList items = new ArrayList();
    // The query result replaces the list, so getCollection indices count every list, while the
    // child rows skip lists needing a refresh. The two can be out of step.
    collections = SyncDatabase.getLists(((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
    for (ContentMedia list : (ArrayList<ContentMedia>) collections) {
      // Skip collections that need a refresh
      if (list.isRefreshNeeded() == false) {
        items.add(createCollectionItem(list));
      }
    }
    childrenByGroup.put(collectionsItem, items);
  }
  
  /**
   * Loads group spaces into the adapter for providing view.
   */
  public void loadGroupSpaces() {
    if (groupSpaces != null) {
      groupSpaces.clear();
    }
    ArrayList items = new ArrayList();
    groupSpaces = SyncDatabase.getCollaborations(((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
    // A null result gives an empty child list.
    if (groupSpaces != null) {
      for (ContentMedia list : (List<ContentMedia>) groupSpaces) {
        items.add(createCollectionItem(list));
      }
    }
    childrenByGroup.put(groupSpacesItem, items);
  }
  
  private SelectableItem createCollectionItem(ContentMedia list) {
    int iconId = R.drawable.ic_sidebar_filetype_collection;
    // The three fixed local list paths take precedence over the group space icon.
    if (list.path.equals("/locallist/favorites")) {
      iconId = R.drawable.ic_sidebar_favorite;
    } else if (list.path.equals("/locallist/shared")) {
      iconId = R.drawable.ic_sidebar_share;
    } else if (list.path.equals("/locallist/offline")) {
      iconId = R.drawable.ic_sidebar_offline;
    } else if (list.isCollaboration()) {
      iconId = R.drawable.ic_sidebar_filetype_my_group_space;
    }

    // The path hash code doubles as the item id, which selectCollection and selectGroupSpace match
    // on.
    return new SelectableItem(this, iconId, ContentMedia.getDisplayTitle(context, list), list.path.hashCode());
  }

  public ContentMedia getGroupSpace(int index) {
    return (ContentMedia) groupSpaces.get(index);
  }

  public ContentMedia getCollection(int index) {
    return (ContentMedia) collections.get(index);
  }
  
  /**
   * Loads folders into the adapter for providing view.
   */
  public void loadFolders() {
    synchronized (folders) {
      folders.clear();
      for (Map.Entry folder : SyncDatabase.getDevicesByDataFolder().entrySet()) {
        folders.add(folder.getValue());
      }
      // The sort runs before All and Web are dropped, so the child rows follow the locale name
      // order.
      Collections.sort(folders, new LocaleNameComparator(this));
      FileTypeIconResolver iconResolver = new FileTypeIconResolver(
          R.drawable.class, "ic_sidebar_filetype_folder_");
      ArrayList items = new ArrayList();
      Iterator<DeviceFolder> it = folders.iterator();
      while (it.hasNext()) {
        DeviceFolder folder = it.next();
        // Names are compared exactly, including case.
        if (folder.getName().equals("All") || folder.getName().equals("Web")) {
          // The All and Web folders are not listed; the Web folder is kept
          // separately.
          it.remove();
          if (folder.getName().equals("Web")) {
            // webFolder is never reset, so if Web disappears the previous folder is still
            // returned.
            webFolder = folder;
          }
          continue;
        }
        // The id is the hash code of the folder name.
        items.add(new SelectableItem(this,
          iconResolver.getIconResIdForItem(folder, R.drawable.ic_sidebar_filetype_folder_any_device),
            folder.getName(), folder.getName().hashCode()));
      }
      childrenByGroup.put(sourcesItem, items);
    }
  }
  
  public DeviceFolder getFolder(int index) {
    // index counts sources children only, because All and Web have been removed from folders.
    return (DeviceFolder) folders.get(index);
  }

  public DeviceFolder getWebFolder() {
    return webFolder; 
  }
}
