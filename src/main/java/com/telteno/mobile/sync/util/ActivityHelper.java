package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Utility class with useful methods for activities.
 * Deals mainly with content types regarding the "open with..." functionality.
 */
public abstract class ActivityHelper {
  
    final static int COPY_BUFFER_SIZE = 4 * 1024;
    public static final String TAG = "FileUtil";
    
    private static final boolean CAN_OPEN_DOWNLOAD_WITH_ANY_INTENT = true;
    
    public static String getImageBackupFolderName() {
        final Context ctx = SyncApplication.getAppContext();
        final Resources res = ctx.getResources();
        return res.getString( R.string.IMAGE_BACKUP_FOLDER_NAME );
    }


    /**
     * Tells after querying the database whether the media lies in a device
     * folder that is in cloud mode, when super cloud is enabled.
     * 
     * @param media 
     * @return true if the media's device folder is in cloud mode, otherwise false
     */
    public static boolean isAvailableOffline( ContentMedia media ) {
        
        if (ClientPreferences.isSuperCloudEnabled()) {
            
            DeviceFolder device = SyncDatabase.getDeviceByDataFolder( media.backupPath );
            if (device != null && device.isCloud()) {
                return true;
            }

        }
        
        return false;
    }

    public final static File getUniqueCacheFile( final Context ctx, final ContentMedia sourceMedia ) {
        
        // The default cache target file, named after the last path component
        // of the display name and placed directly in the cache directory
        final File cacheDir = ctx.getExternalCacheDir();
        // getName() drops any directory part of the display name, e.g. "a/b/photo.jpg" becomes
        // "photo.jpg".
        File cacheTargetFile = new File( cacheDir, new File( sourceMedia.displayName ).getName() );
        
        // Canonical paths resolve ".." and links before the check, so a name like ".." that
        // getName() keeps is still refused, with IllegalArgumentException.
        if (!isDirectChild( cacheDir, cacheTargetFile )) {
            throw new IllegalArgumentException( "Invalid file name: " + sourceMedia.displayName );
        }
        
        if (!cacheTargetFile.exists()) {
            return cacheTargetFile;
        }
        
        // File had the same name, make the filename unique by appending (1)...(n) to it
        final String fileNoExt = FileUtils.removeExtension( cacheTargetFile.getPath() );
        String ext = FileUtils.getExtension( cacheTargetFile.getPath() );
        // An empty extension adds no dot, so "notes" becomes "notes(1)".
        if (ext.length() > 0) {
            ext = "." + ext;
        }
        
        int i = 1;
        do {
            cacheTargetFile = new File( fileNoExt + "(" + String.valueOf( i ) + ")" + ext );
            i++;
        } while(cacheTargetFile.exists());
        
        return cacheTargetFile;
    }
    
    private static boolean isDirectChild( final File dir, final File file ) {
        try {
            // A null directory resolves to the working directory.
            final File base = (dir != null ? dir : new File( "" )).getCanonicalFile();
            return base.equals( file.getCanonicalFile().getParentFile() );
        } catch (IOException e) {
            // A path that cannot be resolved counts as not a direct child, so getUniqueCacheFile
            // rejects it.
            return false;
        }
    }
    
    /**
     * Returns the absolute target on success. Any failure is logged and returns null, and a partly
     * written target may remain.
     */
    public static File copyFile( final File sourceFile, final File targetFile ) {
        
        File resultFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        
        try {
            fis = new FileInputStream( sourceFile );
            fos = new FileOutputStream( targetFile );
            final byte[] buffer = new byte[COPY_BUFFER_SIZE];
            int readBytes = 0;
            // read returns -1 only at end of stream; a zero-byte read loops again.
            while ((readBytes=fis.read( buffer )) >= 0) {
                fos.write( buffer, 0, readBytes );
            }
            resultFile = targetFile.getAbsoluteFile();
            
        } catch(Exception e) {
            Logger.logError( TAG, "IO failed: " + e );
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
        
        return resultFile;
    }
    
    /**
     * Creates an Intent with ACTION_VIEW set and type set to the MIME type
     * registered for the media's file extension. You are supposed to 
     * start the intent by calling startActivity()
     * 
     * @param m
     * @param localUri
     * @return Intent
     */
    public static Intent createOpenIntent( final ContentMedia m, final Uri localUri ) {
        
        final Intent intent = new Intent( Intent.ACTION_VIEW );
        
        String fileExtsion = null;
        if (CAN_OPEN_DOWNLOAD_WITH_ANY_INTENT) {
            // When set, m.owner is used as the extension, lower-cased, ahead of the title.
            if (m.owner != null) {
                fileExtsion = m.owner.toLowerCase(Locale.US);
            }
        }
        
        // If no file extension is set, then let's read it from 
        // original file name
        if (fileExtsion == null && m.title != null) {
            // Takes the text after the last dot, e.g. "report.v2.pdf" gives "pdf". A title without
            // a dot yields the whole title.
            final String[] parts = m.title.split("\\.");
            if (parts != null && parts.length > 0) {
                fileExtsion = parts[parts.length-1];
                Logger.logDebug( TAG, "Parsed file type from original file name extension: " + fileExtsion );
            }
        }
        
        // Requires m.owner or m.title to be non-null. An extension MimeTypeMap does not know gives
        // a null type.
        final String mimeType = 
                MimeTypeMap.getSingleton().getMimeTypeFromExtension( fileExtsion.toLowerCase(Locale.US) );
        
        intent.setType(mimeType);
        // setData and setType each clear the other, so data and type are set together here.
        intent.setDataAndType( localUri, intent.getType() );
        
        return intent;
    }

    public static Intent createOpenIntentForUri( final Uri sourceUri ) {

        final Intent intent = new Intent( Intent.ACTION_VIEW );
        
        String fileExtsion = "";
        if (CAN_OPEN_DOWNLOAD_WITH_ANY_INTENT) {
            if (sourceUri != null) {
                // Assume the file extension is the part after the last dot of the uri
                final String[] parts = sourceUri.toString().split("\\.");
                if (parts != null && parts.length > 0) {
                    fileExtsion = parts[parts.length-1];
                    Logger.logDebug( TAG, "Parsed file type from original file name extension: " + fileExtsion );
                }
            }
                
        }
        
        final String mimeType = 
                MimeTypeMap.getSingleton().getMimeTypeFromExtension( fileExtsion.toLowerCase(Locale.US) );
        intent.setType(mimeType);
        intent.setDataAndType( sourceUri, intent.getType() );
        
        
        return intent;
    }
    
    /**
     * Ignores hidden files and directories.
     * @param dir The directory to list visible files at.
     * @return A list of visible files.
     */
    public static ArrayList<File> listVisibleFiles(File dir) {
        // Files are added in reverse listFiles() order; nothing is sorted by size.
        ArrayList<File> sizeSortedValidFiles = new ArrayList<File>();
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                int count = files.length - 1;
                for (int i = count; i >= 0; --i) {
                    // Keeps only regular, non-hidden files.
                    if (files[i].isFile() && !files[i].isDirectory() && !files[i].isHidden()) {
                        sizeSortedValidFiles.add(files[i]);
                    }
                }
            }
        }
        return sizeSortedValidFiles;
    }
    
    /**
     * Deletes only direct children of the external cache directory. A non-empty subdirectory is
     * not deleted and is logged as false.
     */
    public static void clearCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; --i) {
                    final boolean deleted = deleteFile( files[i] );
                    Logger.logDebug( TAG, "File: " + files[i].getName() + " deleted: " + deleted );
                }
            }
        }
    }
    
    public static boolean deleteFile(final File file) {
        // Returns false for a null or missing file.
        return file != null && file.exists() ? file.delete() : false;
    }
}
