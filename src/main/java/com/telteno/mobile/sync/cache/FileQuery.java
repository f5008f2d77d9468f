/*
 * Builds SQLite SELECT strings over the files table for a folder, a list, or custom SqlClause
 * filters. The QueryType given at construction fixes the selected columns and the type filter.
 * setFolderPath, setListId and setSortOrder then adjust joins, conditions and ordering. toSql and
 * countSql both go through buildSql, which calls appendFromClause and then appendWhereClause. The
 * FROM part ends with WHERE and the condition part is never empty, so subclasses can append more
 * AND conditions after it.
 */
package com.telteno.mobile.sync.cache;

import android.database.DatabaseUtils;

import com.telteno.mobile.sync.FilterManager;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class FileQuery
{
  /**
   * 1 selects only type 1 rows, 0 only type 0 rows and -1 both; the value also decides whether
   * ordering puts type first.
   */
  protected int typeFilter = -1;

  private final boolean flagged = false;

  private final List clauses;

  private final QueryType queryType;

  protected String folderPath;

  private String selectColumns;

  protected String listId;

  protected String sortColumn = "creationDate";

  protected String sortDirection = "DESC";

  /**
   * Set only by setListId, which makes the query add markedDeleted IS NOT 1 to its conditions.
   */
  private String deletedFilter;

  public FileQuery(QueryType type, List clauses)
  {
    this.queryType = type;
    // A null type throws NullPointerException from the enum switch, and each of the six QueryType
    // constants has its own case.
    switch (queryType)
    {
    default :
      Assert.fail("Unknown query type");
      break;
    case FILE_ROW_ID :
      selectColumns = "files.rowid";
      typeFilter = 1;
      break;
    case FOLDER_ROW_ID :
      selectColumns = "files.rowid";
      typeFilter = 0;
      break;
    case FILE_AND_FOLDER_ROW_ID :
      selectColumns = "files.rowid";
      typeFilter = -1;
      break;
    // listItemId exists only once setListId has added the list_item_mapping join, so list queries
    // need a non-empty list id.
    case LIST_FILE_ITEM_ID :
      selectColumns = "list_item_mapping.listItemId";
      typeFilter = 1;
      break;
    case LIST_FOLDER_ITEM_ID :
      selectColumns = "list_item_mapping.listItemId";
      typeFilter = 0;
      break;
    case CONTENTMEDIA :
      selectColumns = 
      		"files.format,"
      		+ "files.name,"
      		+ "files.id,"
      		+ "files.parent,"
      		+ "files.type,"
          + "files.contentType,"
          + "files.metadataState,"
          + "files.markedfordeletion,"
          + "files.hidden_on_device,"
          + "files.creationDate,"
          + "files.uploadDate,"
          + "files.shareCodes,"
          + "files.tags,"
          + "files.userMetadata,"
          + "files.extension,"
          + "files.contentSize,"
          + "files.versionID,"
          + "files.duration,"
          + "files.album,"
          + "files.pageCount,"
          + "files.dimension,"
          + "files.title,"
          + "files.artist,"
          + "files.smallPreview,"
          + "files.largePreview,"
          + "files.videoPreview,"
          + "files.rowid,"
          + "files.metadataUpdateAttemptCount,"
          + "files.nextMetadataUpdateTime," 
          + "files.av_status," 
          + "files.offlinestate,"
          + "files.dataFolder,"
          + "files.drm";
      break;
    }
    this.clauses = clauses;
  }

  /**
   * Leaves selectColumns null, so the inherited toSql would fail inside buildSql. Subclasses such
   * as DateGroupQuery supply their own toSql and reuse appendFromClause and appendWhereClause.
   */
  protected FileQuery(List clauses)
  {
    this.queryType = null;
    this.clauses = clauses;
  }

  /**
   * Returns the SQL query for this file query.
   */
  public String toSql()
  {
    return buildSql();
  }

  public final String countSql()
  {
    // selectColumns is swapped for count(*) so that buildSql skips ORDER BY, then restored so
    // later toSql calls keep the original columns.
    String tempColumns = selectColumns;
    selectColumns = "count(*)";
    String query = buildSql();
    selectColumns = tempColumns;
    return query;
  }

  public final void setFolderPath(String absolutePath)
  {
    // A null or empty path leaves the previous folderPath in place; otherwise the stored path is
    // whatever FilterManager.resolvePath returns.
    if ((absolutePath != null) && (!absolutePath.isEmpty()))
      folderPath = FilterManager.resolvePath(absolutePath);
  }

  public final void setListId(String id)
  {
    // Null or empty ids are ignored; otherwise the query joins list_item_mapping and filters by
    // this list key.
    if ((id != null) && (!id.isEmpty()))
    {
      this.listId = id;
      this.deletedFilter = "markedDeleted IS NOT 1";
    }
  }

  public final void setSortOrder(SortOrder sortOrder)
  {
    // null falls back to the same creationDate DESC default as the switch.
    if (sortOrder == null)
    {
      sortColumn = "creationDate";
      sortDirection = "DESC";
      return;
    }
    
    switch (sortOrder)
    {
    default :
      sortColumn = "creationDate";
      sortDirection = "DESC";
      break;
    case FILE_NAME_ASC :
      sortColumn = "name";
      sortDirection = "ASC";
      break;
    case FILE_NAME_DESC :
      sortColumn = "name";
      sortDirection = "DESC";
      break;
    case DATE_CREATED_ASC :
      sortColumn = "creationDate";
      sortDirection = "ASC";
      break;
    case DATE_CREATED_DESC :
      sortColumn = "creationDate";
      sortDirection = "DESC";
      break;
    case DATE_MODIFIED_ASC :
      sortColumn = "modifiedDate";
      sortDirection = "ASC";
      break;
    case DATE_MODIFIED_DESC :
      sortColumn = "modifiedDate";
      sortDirection = "DESC";
      break;
    case FILE_SIZE_ASC :
      sortColumn = "contentSize";
      sortDirection = "ASC";
      break;
    case FILE_SIZE_DESC :
      sortColumn = "contentSize";
      sortDirection = "DESC";
      break;
    case COLLECTION_ORDER_ASC :
      sortColumn = "rank";
      sortDirection = "ASC";
      break;
    case COLLECTION_ORDER_DESC :
      sortColumn = "rank";
      sortDirection = "DESC";
      break;
    }
  }

  private String buildSql()
  {
    StringBuilder queryBuilder = new StringBuilder();

    queryBuilder.append("SELECT ").append(selectColumns).append(" FROM files");
    appendFromClause(queryBuilder);
    appendWhereClause(queryBuilder);
    if (!selectColumns.equals("count(*)"))
    {
      queryBuilder.append(" ORDER BY ");
      // The devices folder orders by deviceName when sorting by name, while other sort columns
      // keep their own column; for example, FILE_SIZE_DESC gives contentSize COLLATE NOCASE DESC.
      if ((folderPath != null) && (folderPath.equals("/me/files/devices")))
      {
        // device list is sorted by device name when sorting by name
        if (sortColumn.equalsIgnoreCase("name"))
          queryBuilder.append("deviceName COLLATE NOCASE ").append(sortDirection);
        else if (sortColumn.equals(""))
          queryBuilder.append("deviceName COLLATE NOCASE ASC");
        else
          queryBuilder.append(sortColumn).append(" COLLATE NOCASE ").append(sortDirection);
      }
      else if (listId != null)
      {
        // List queries omit COLLATE NOCASE, so SQLite's default binary collation makes name order
        // case-sensitive.
        queryBuilder.append(sortColumn).append(" ").append(sortDirection);
      }
      else if (typeFilter == -1)
      {
        // When both types are listed, lower type values come first, so type 0 rows precede type 1
        // rows.
        queryBuilder.append("type ASC,");
        queryBuilder.append(sortColumn).append(" COLLATE NOCASE ").append(sortDirection);
      }
      else
      {
        queryBuilder.append(sortColumn).append(" COLLATE NOCASE ").append(sortDirection);
      }
    }

    return queryBuilder.toString();
  }

  protected final void appendFromClause(StringBuilder query)
  {
    // device mapping is used to join files to correct device
    // we skip it for collaboration files completely
    if (!FileUtils.isCollabPath(folderPath)) query.append(",device_mapping");
    if (listId != null)
      query.append(",list_item_mapping");
    // The FROM part always ends with WHERE, so appendWhereClause must add at least one condition;
    // it always adds the deletion, av_status and hidden ones.
    query.append(" WHERE ");
  }

  protected final void appendWhereClause(StringBuilder query)
  {
    // Conditions collect in this order: list join, custom clauses, folder or collaboration
    // context, type, deletion, av_status, hidden, list deletion, device join.
    List<String> conditions = new ArrayList<String>();
    StringBuilder config;
    if (listId != null)
    {
      config = new StringBuilder();
      // sqlEscapeString quotes the list key as a SQL string literal.
      config.append("itemId = id AND listKey = ").append(
          DatabaseUtils.sqlEscapeString(listId)).append(" AND ");
      config.append("list_item_mapping.markedDeleted = 0");
      conditions.add(config.toString());
    }
    appendClauses(conditions);
    
    config = new StringBuilder();

    if (folderPath != null && FileUtils.isCollabPath(folderPath))
    {
      // context type 1 == collaboration
      String context = FileUtils.getCollabRoot(folderPath);
      config.append("contextType = 1 AND contextId = ").append(
          DatabaseUtils.sqlEscapeString(context)).append(" AND ");
      // A collaboration root's items are matched under its path plus /files, while deeper paths
      // match their own path.
      if (FileUtils.isCollabRoot(folderPath))
        config.append("parent = ").append(DatabaseUtils.sqlEscapeString(folderPath + "/files"));
      else
        config.append("parent = ").append(DatabaseUtils.sqlEscapeString(folderPath));
    }
    else if (folderPath != null && !folderPath.isEmpty())
    {
      config.append("parent = ").append(DatabaseUtils.sqlEscapeString(folderPath));
      
      if (folderPath.equals("/me/files/devices")) {
        // Exclude Web data folder from devices
        config.append(" AND deviceDatafolder != ").append(DatabaseUtils.sqlEscapeString("devices/Web"));
      }
    }
    
    if (config.length() > 0)
    {
      conditions.add(config.toString());
    }

    if (typeFilter != -1)
    {
      config = new StringBuilder();
      config.append("type = ").append(typeFilter);
      conditions.add(config.toString());
    }
    
    config = new StringBuilder();
    config.append("files.markedfordeletion = 0");
    conditions.add(config.toString());
    
    config = new StringBuilder();
    config.append("av_status = 0");
    conditions.add(config.toString());
    
    config = new StringBuilder();
    config.append("hidden_on_device = 0");
    conditions.add(config.toString());
    
    if (this.deletedFilter != null)
      conditions.add(this.deletedFilter);
    
    // Device visibility is checked only outside collaboration paths, matching appendFromClause,
    // which joins device_mapping only there, so changing one requires changing the other.
    if (!FileUtils.isCollabPath(folderPath))
    {
      // make sure the file is in the data folder of a visible device
      config = new StringBuilder();
      config.append("dataFolder = deviceDatafolder AND deviceHidden = 0");
      conditions.add(config.toString());
    }

    // Each entry added above is non-empty, so AND lands only between conditions and never at the
    // end.
    for (Iterator<String> iterator = conditions.iterator(); iterator.hasNext(); )
    {
      String condition = iterator.next();
      if ((condition != null) && (!condition.isEmpty()))
      {
        query.append(condition);
        if (iterator.hasNext())
          query.append(" AND ");
      }
    }
  }

  private void appendClauses(List<String> conditions)
  {
    // Append custom clauses joined with AND
    if ((clauses != null) && (!clauses.isEmpty()))
    {
      // Each SqlClause writes into its own builder, and empty outputs add no AND, so outputs a,
      // empty and b give a AND b, which is added as one condition.
      StringBuilder clauseList = new StringBuilder();
      boolean added = false;
      for (SqlClause clause: (List<SqlClause>) clauses) {
        StringBuilder subClause = new StringBuilder();
        clause.appendClause(subClause);
        if (added && subClause.length() != 0) clauseList.append(" AND ");
        clauseList.append(subClause);
        if (subClause.length() > 0) added = true;
      }
      if (clauseList.length() > 0) conditions.add(clauseList.toString());
    }
  }

}
