package com.telteno.mobile.sync.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class ConnectivityUtils {
    
    /**
     * @return Array of external volume mount points, leaving out mount points
     * nested in a previously listed one.
     */
    public static String[] listExternalVolumes() {
        
        // An unreadable /proc/mounts yields an empty array, never null.
        Vector<String> mountPoints = readMountPoints();
        Vector<String> resultMountPoints = new Vector<String>();
        // Sorting puts a parent path right before the paths that start with it, so checking only
        // against the previous kept entry drops nested mounts.
        Collections.sort( mountPoints );
        
        String previous = null;
        for (final String potentialMountPoint : mountPoints) {
            // A prefix match with the same number of separator-split parts is a sibling, not a
            // nested mount. For example /storage/sdcard10 after /storage/sdcard1 is kept.
            if (previous != null && potentialMountPoint.startsWith( previous )) {
                if (TextUtils.split( previous, File.separator ).length != TextUtils.split( potentialMountPoint, File.separator ).length) {
                    continue;
                }
            }
            resultMountPoints.add( potentialMountPoint );
            previous = potentialMountPoint;
        }
        
        final String[] data = new String[ resultMountPoints.size() ];
        resultMountPoints.toArray( data );
        return data;
    }

    /**
     * Reads the vfat and fuse mount points from /proc/mounts.
     * @return
     */
    private static Vector<String> readMountPoints() {
        // On a read error, the entries parsed so far are returned, so the list may be empty.
        Vector<String> list = new Vector<String>();
        LineNumberReader input = null;
        try {
            input = new LineNumberReader(new FileReader("/proc/mounts")); // $NON-NLS-1$
            String line = null;
            try {
                while ((line = input.readLine()) != null) {
                    StringTokenizer tokens = new StringTokenizer(line, " \t"); //$NON-NLS-1$
                    // A /proc/mounts line has six fields: device, mount point, type, options and
                    // two numbers. Lines with any other count are skipped.
                    if (tokens.countTokens() == 6) {
                        // For example, the line may be: /dev/block/vold/179:0
                        // /storage/sdcard1 vfat rw,dirsync,noatime,gid=1015,fmask=0000,dmask=0000,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro
                        // 0 0
                        String deviceName = tokens.nextToken();
                        String mountName = tokens.nextToken();
                        String fileSystemType = tokens.nextToken();
                        // Some devices may have multiple mount points for their
                        // /(storage) root, in this case, if the later revealed
                        // mount point is in the list, update it
                        int index = list.indexOf(deviceName);
                        if (index > -1) {
                            list.set(index, mountName);
                        } else if (("vfat".equals(fileSystemType) || "fuse".equals(fileSystemType)) //$NON-NLS-1$ //$NON-NLS-2$
                                && !mountName.contains("secure") && !mountName.contains("/asec/") && !mountName.contains("legacy")) { //$NON-NLS-1$ //$NON-NLS-2$
                            // For /home/nemo the Pictures and Videos subfolders are listed instead
                            // of the mount point itself.
                            if ( mountName.contains( "/home/nemo") )
                            {
                                list.add( "/home/nemo/Pictures");
                                list.add( "/home/nemo/Videos");
                            }
                            else
                                list.add(mountName);
                        }
                    }
                }
            } catch (IOException ex) {
                Logger.logException("ExternalStorageManager", ex); //$NON-NLS-1$
            }
        } catch (IOException ex) {
            Logger.logException("ExternalStorageManager", ex); //$NON-NLS-1$
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                }
            }
        }
        return list;
    }
    
    /**
     * Checks that a volume containing external storage is available for at least read-only
     * access.
     * 
     * @return true if the storage can be accessed (read-write or read-only)
     */
    public static boolean isExternalStorageMounted() {
        
        final String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals( externalStorageState ) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals( externalStorageState );
    }
    
}
