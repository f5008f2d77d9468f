package com.telteno.mobile.sync.backup.contacts;

/**
 * These exceptions are thrown if errors occur during backup or restore.
 *
 */
public class BackupException extends Exception {

    /**
     * Class constructor.
     *
     * @param msg the msg
     */
    public BackupException(String msg) {
        // Only the message is kept; no cause is chained.
        super(msg);
    }


}
