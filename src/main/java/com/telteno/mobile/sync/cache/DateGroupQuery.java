/*
 * Builds a SQLite query that counts files per local calendar day or month of a millisecond
 * timestamp column. The count is limited by FileQuery's filters and by a boundary time, and
 * typeFilter 1 restricts it to type 1 rows.
 */
package com.telteno.mobile.sync.cache;

import java.util.List;

public final class DateGroupQuery extends FileQuery
{
  private final boolean groupByDay;
  private final Long boundary;
  private final String dateColumn;

  public DateGroupQuery(List clauses, String dateColumn, Long boundary, boolean groupByDay)
  {
    super(clauses);
    this.groupByDay = groupByDay;
    this.boundary = boundary;
    this.typeFilter = 1;
    this.dateColumn = dateColumn;
  }

  @Override
  public final String toSql()
  {
    String groupExpression;
    // The column holds milliseconds, so it is divided by 1000 before the unixepoch modifier.
    if (this.groupByDay)
      groupExpression = " date(" + this.dateColumn + "/1000,'unixepoch','localtime','start of day') ";
    else
      groupExpression = " date(" + this.dateColumn + "/1000,'unixepoch','localtime','start of month') ";
    StringBuilder sql = new StringBuilder("SELECT" + groupExpression + "AS client_modified_date, count(*) AS count FROM files");
    appendFromClause(sql);
    appendWhereClause(sql);
    // The extra AND works because appendWhereClause always ends with a condition. Day groups take
    // rows after boundary, month groups take rows at or before it.
    if (this.groupByDay)
      sql.append(" AND ").append(this.dateColumn).append(" > ").append(this.boundary);
    else
      sql.append(" AND ").append(this.dateColumn).append(" <= ").append(this.boundary);
    sql.append(" GROUP BY" + groupExpression + "ORDER BY client_modified_date");
    return sql.toString();
  }
}
