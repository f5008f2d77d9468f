/*
 * String arrays that describe the six cache tables, their indexes and column projections for three
 * of those tables. The create, index and drop arrays hold complete SQL statements, while
 * tableNames and the column arrays hold bare identifiers. No SQL runs here.
 */
package com.telteno.mobile.sync.cache;

/**
 * Holds the cache database schema statements and column lists.
 */
public final class CacheSchema {

	/**
	 * Each table has either a TEXT primary key or no key, so SQLite keeps its own implicit integer
	 * rowid alongside it, and that rowid is what the column projections below request.
	 * list_item_mapping has no key at all, so the same listKey and itemId pair may appear in
	 * several rows.
	 */
	public static final String[] createTableStatements = new String[] { 
            "CREATE TABLE files (id TEXT PRIMARY KEY, name TEXT, parent TEXT, type BOOLEAN, dataFolder TEXT, "
                    + "contentType INTEGER, creationDate INTEGER, modifiedDate INTEGER, uploadDate INTEGER, "
                    + "description TEXT, shareCodes TEXT, tags TEXT, format TEXT, extension TEXT, "
                    + "userMetadata TEXT, contentSize INTEGER, versionID INTEGER, metadataState INTEGER, "
                    + "markedfordeletion INTEGER DEFAULT + 0, hidden_on_device INTEGER, offlinestate INTEGER, "
                    + "streamURl TEXT, year INTEGER,album TEXT,artist TEXT,author TEXT,pageCount INTEGER,"
                    + "duration REAL,dimension TEXT,title TEXT,smallPreview TEXT,largePreview TEXT, "
                    + "videoPreview TEXT, nextMetadataUpdateTime INTEGER, metadataUpdateAttemptCount INTEGER, "
                    + "av_status INTEGER, drm INTEGER, contextId TEXT, contextType INTEGER);",
            "CREATE TABLE device_mapping ( deviceKey TEXT PRIMARY KEY,deviceId TEXT,deviceName TEXT,"
                    + "deviceType TEXT,deviceLastseen TEXT,deviceDatafolder TEXT,deviceCategory TEXT,"
                    + "deviceModel TEXT,devicePlatform TEXT,deviceHidden INTEGER);",
            "CREATE TABLE list_mapping ( listKey TEXT PRIMARY KEY,listName TEXT,createdDate INTEGER,"
                    + "markedDeleted INTEGER);",
            "CREATE TABLE list_item_mapping ( listKey TEXT,itemId TEXT,listItemId INTEGER,rank INTEGER,"
                    + "markedDeleted INTEGER DEFAULT 0);",
            "CREATE TABLE collaboration ( id TEXT PRIMARY KEY,collaborationName TEXT,quota TEXT,"
                    + "createdDate INTEGER,modifiedDate INTEGER,lastJournalRevision TEXT,"
                    + "maxInitialSyncJournalRevision TEXT,lastSuccessfulSearchTimestamp TEXT);",
            "CREATE TABLE participants ( id TEXT PRIMARY KEY,collaborationId TEXT,participantId TEXT,"
                    + "uUuid TEXT,acl TEXT,role TEXT,createdDate INTEGER,modifiedDate INTEGER);"
    };
    
    /**
     * The two long composite indexes put the filter columns first and a date then name last. A
     * query with equality on contentType, type, markedfordeletion, av_status and hidden_on_device
     * can therefore read rows already ordered by date and name. files_index_parent likewise serves
     * lookups by parent alone or by parent and type together.
     */
    public static final String[] createIndexStatements = new String[] {
            "CREATE INDEX files_index_upload ON files(uploadDate)",
            "CREATE INDEX files_index_modified ON files(modifiedDate)",
            "CREATE INDEX files_index_created ON files(creationDate)",
            "CREATE INDEX files_index_metadata_av_status ON files(av_status)",
            "CREATE INDEX files_index_marked_for_deletion ON files(markedfordeletion)",
            "CREATE INDEX files_index_name ON files(name)",
            "CREATE INDEX files_index_hidden_on_device ON files(hidden_on_device)",
            "CREATE INDEX files_index_datafolder ON files(dataFolder)",
            "CREATE INDEX files_index_type ON files(type)",
            "CREATE INDEX files_index_parent ON files(parent,type)",
            "CREATE INDEX files_index_content_type_modified_date ON files("
                    + "contentType,type,markedfordeletion,av_status,hidden_on_device,modifiedDate,name)",
            "CREATE INDEX files_index_content_type_creation_date ON files("
                    + "contentType,type,markedfordeletion,av_status,hidden_on_device,creationDate,name)",
            "CREATE INDEX device_mapping_index_device_data_folder ON device_mapping(deviceDatafolder)",
            "CREATE INDEX list_mapping_index_fsio_list_created_date ON list_mapping(createdDate)",
            "CREATE INDEX list_item_mapping_index_fsio_list_item_real_key_id ON list_item_mapping(itemId)",
            "CREATE INDEX list_item_mapping_index_fsio_list_item_id ON list_item_mapping(listItemId)",
            "CREATE INDEX list_item_mapping_index_fsio_list_item_key ON list_item_mapping(listKey)"
    };
    
    /**
     * IF EXISTS makes each drop succeed whether or not the index is present, so this list runs
     * unchanged on a database that lacks some or all of these indexes.
     */
    public static final String[] dropIndexStatements = new String[] {
    		"DROP INDEX IF EXISTS files_index_upload",
            "DROP INDEX IF EXISTS files_index_modified",
            "DROP INDEX IF EXISTS files_index_created",
            "DROP INDEX IF EXISTS files_index_marked_for_deletion",
            "DROP INDEX IF EXISTS files_index_metadata_av_status",
            "DROP INDEX IF EXISTS files_index_name",
            "DROP INDEX IF EXISTS files_index_hidden_on_device",
            "DROP INDEX IF EXISTS files_index_datafolder",
            "DROP INDEX IF EXISTS files_index_type",
            "DROP INDEX IF EXISTS files_index_parent",
            "DROP INDEX IF EXISTS files_index_content_type",
            "DROP INDEX IF EXISTS files_index_content_type_modified_date",
            "DROP INDEX IF EXISTS files_index_content_type_creation_date",
            "DROP INDEX IF EXISTS device_mapping_index_device_data_folder",
            "DROP INDEX IF EXISTS list_mapping_index_fsio_list_created_date",
            "DROP INDEX IF EXISTS list_item_mapping_index_fsio_list_item_real_key_id",
            "DROP INDEX IF EXISTS list_item_mapping_index_fsio_list_item_id",
            "DROP INDEX IF EXISTS list_item_mapping_index_fsio_list_item_key"
};    

    /**
     * Lists the same six tables in the same order as createTableStatements, so position i in both
     * arrays refers to one table; for example, position 3 is list_item_mapping in each.
     */
    public static final String[] tableNames = new String[] {
            "files",
            "device_mapping",
            "list_mapping",
            "list_item_mapping",
            "collaboration",
            "participants"
    };

    /**
     * The four declared list_mapping columns plus rowid. A cursor built from this projection
     * returns them in this order, so rowid is column 4.
     */
    public static final String[] listMappingColumns = new String[] {
            "listKey",
            "listName",
            "createdDate",
            "markedDeleted",
            "rowid"
    };
    
    /**
     * Leaves out modifiedDate from the collaboration table and places rowid at column 3, between
     * createdDate and quota, so readers by index must follow this order.
     */
    public static final String[] collaborationColumns = new String[] {
        "id",
        "collaborationName",
        "createdDate",
        "rowid",
        "quota",
        "lastJournalRevision",
        "maxInitialSyncJournalRevision",
        "lastSuccessfulSearchTimestamp"
};
    
    /**
     * Leaves out modifiedDate from participants; rowid sits at column 4, right after uUuid.
     */
    public static final String[] participantColumns = new String[] {
        "id",
        "collaborationId",
        "participantId",
        "uUuid",
        "rowid",
        "acl",
        "role",
        "createdDate"
};
}
