package com.telteno.mobile.sync.cache;

import java.util.List;

/**
 * {@link FileQuery} for getting the item count of files, grouped by
 * first letters of file names.
 */
public final class GroupedFileCountQuery extends FileQuery {
    public GroupedFileCountQuery(List sources) {
        super(sources);
        // The value 1 is set on the inherited typeFilter before any SQL is built.
        typeFilter = 1;
    }
    @Override
    public String toSql() {
        // The first column is one lowercased letter per group; min() picks a single value from the
        // group's rows for the key column.
        StringBuilder sb = new StringBuilder("SELECT min(lower(substr(name,1,1))), COUNT(*) FROM files");
        appendFromClause(sb);
        appendWhereClause(sb);
        // Groups are formed on the lowercased first character and ordered with the localized
        // collation.
        sb.append(" GROUP BY lower(substr(name,1,1)) COLLATE LOCALIZED");
        return sb.toString();
    }

}
