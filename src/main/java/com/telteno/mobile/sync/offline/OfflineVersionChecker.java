/*
 * Decides whether a folder's stored copy must be fetched again by reading the first line of its
 * "version" file as a number and comparing it with the requested version. A missing file,
 * unparseable content or a read error all count as outdated.
 */
package com.telteno.mobile.sync.offline;

import com.telteno.mobile.sync.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class OfflineVersionChecker {
    private static final String OFFLINE_FILE_VERSION = "OfflineFileVersion";

    /** Returns true unless the version file of the folder holds at least the given version. */
    public static boolean isOutdated(File folder, long versionId) {
        // Starts as true so that the early return and both caught exceptions report outdated.
        boolean outdated = true;

        File versionFile = new File(folder, "version");

        if (!versionFile.exists()) {
            return outdated;
        }

        FileInputStream fis = null;
        BufferedReader br = null;
        long currentVersion;

        try {
            fis = new FileInputStream(versionFile);
            InputStreamReader isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = br.readLine();

            // An empty file makes readLine return null, which Long.valueOf rejects with
            // NumberFormatException, so such a file counts as outdated.
            currentVersion = Long.valueOf(line);

            Logger.logDebug(OFFLINE_FILE_VERSION, "Compare versions: offline = " + currentVersion + " cloud = " + versionId);

            br.close();

            // An equal version counts as current: a stored 5 against a requested 5 is not
            // outdated, but a stored 5 against 7 is.
            if (currentVersion >= versionId) {
                outdated = false;
            }

        }
        catch (NumberFormatException e) {
            Logger.logError(OFFLINE_FILE_VERSION, "parse failed: " + e);
        }
        catch (IOException e) {
            Logger.logError(OFFLINE_FILE_VERSION, "IO failed: " + Logger.stackTraceOf(e));
        }

        return outdated;
    }
}
