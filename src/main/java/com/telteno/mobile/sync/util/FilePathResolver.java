package com.telteno.mobile.sync.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the real file path from the <code>Uri</code> object given by <code>Intent.ACTION_GET_CONTENT</code>
 *
 */
public abstract class FilePathResolver {
	
	private static final String TAG = FilePathResolver.class.getSimpleName();

    /**
     * Get a file path from a Uri. This will get the path for Storage Access Framework Documents, as well as the _data field for the MediaStore and other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @SuppressLint("NewApi")
	public static String getPath(final Context context, final Uri uri) {
        String path = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            // DownloadsProvider
            // MediaProvider / MediaDocumentsProvider
            final String authority = uri.getAuthority();

            // Document ids from this provider have the form "volume:relative/path"; a docId
            // without a colon makes split[1] throw.
            if ("com.android.externalstorage.documents".equals(authority)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String volume = split[0];

				// Only the primary volume is mapped to a file path; any other volume leaves path
				// null.
				if ("primary".equalsIgnoreCase(volume)) {
					path = Environment.getExternalStorageDirectory() + "/" + split[1];
				} else {
					Logger.logDebug(TAG, "Not a primary volume, implementation missing for: " + volume);
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// Long.valueOf throws NumberFormatException when the document id is not purely
				// numeric.
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				path = queryDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
            	final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				// An unrecognized type leaves contentUri null, so no query runs and path stays
				// null.
				if (!FileUtils.isEmpty(type)) {
					Uri contentUri = null;
					if ("image".equals(type)) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}

					if (contentUri != null) {
						// The part after the colon is the MediaStore row id, matched against the
						// _id column of the chosen collection.
						path = queryDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
					}
				}
            } else {
				Logger.logDebug(TAG, "Unknown DocumentsProvider.");
			}

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// MediaStore (and general)
			if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
				// Return the remote address
				path = uri.getLastPathSegment();
			} else {
				// Any other content Uri is tried through its _data column; providers without it
				// yield null.
				path = queryDataColumn(context, uri, null, null);
			}

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// File
            path = uri.getPath();
        }

        // The result is Uri-encoded, so callers get an escaped string such as
        // "%2Fsdcard%2Fa%20b.mp3" rather than a raw path, and a null path stays null.
        final String rval = Uri.encode(path);
        return rval;
    }

    /**
     * Extracts "_data" -column value from given content <code>uri</code>
     * @param context Current context
     * @param uri Content URI
     * @param selection Query "WHERE" -clause
     * @param selectionArgs Query arguments
     * @return Column value as a string
     */
	private static String queryDataColumn(final Context context, final Uri uri, final String selection, final String[] selectionArgs) {
		String path = null;

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };
		try {
			// The projection asks only for "_data"; when there are no rows or the cursor is null,
			// the method returns null.
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				path = cursor.getString(column_index);
			}
		} catch (final IllegalArgumentException e) {
			Logger.logDebug(TAG, "No '_data' -column found for " + uri + " : " + e.getMessage());
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}
}
