package com.telteno.mobile.sync.backup.contacts;

/**
 * These exceptions are thrown if errors occur during contact backup or restore.
 */
public final class ContactSyncException extends BackupException{
    /**
     * Class constructor.
     * 
     * @param pMessage the msg
     */
    public ContactSyncException(String pMessage) {
        super(pMessage);
    }
}
