/*
 * Chooses what FileQuery selects: row ids, list item ids, or full media columns.
 */
package com.telteno.mobile.sync.cache;

public enum QueryType
{
	FILE_ROW_ID, FOLDER_ROW_ID, FILE_AND_FOLDER_ROW_ID, LIST_FILE_ITEM_ID, LIST_FOLDER_ITEM_ID, CONTENTMEDIA;
}
