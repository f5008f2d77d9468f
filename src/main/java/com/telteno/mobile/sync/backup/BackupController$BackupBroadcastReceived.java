package com.telteno.mobile.sync.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.contacts.ContactBackupDb;
import com.telteno.mobile.sync.backup.database.BackupDatabase;
import com.telteno.mobile.sync.backup.sms.SmsBackupDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Receives broadcast event from the backup scanner once it finishes the scan update backup
 * metadata at file storage and resets backup flags if scan has no new records
 * 
 */
public class BackupController$BackupBroadcastReceived
  extends BroadcastReceiver
{

  final BackupController controller;

  public BackupController$BackupBroadcastReceived(BackupController controller)
  {
    super();
    this.controller = controller;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // After a scan, pending flags are cleared for each content type with nothing left to sync,
    // then a backup is resumed if one can start.
    if (intent.getAction().equals("com.telteno.mobile.sync.scan.FINISHED"))
    {
      Logger.logDebug("BackupController", "Scanner finished");
      if (SmsBackupDatabase.countSmsNeedingSync() == 0L)
        ClientPreferences.setContentPending(ContentType.SMS, false);
      if (ContactBackupDb.countPendingSync() == 0L)
        ClientPreferences.setContentPending(ContentType.CONTACTS, false);
      if (BackupDatabase.getCountOfFilesNeedingBackup() == 0L)
      {
        ClientPreferences.setContentPending(ContentType.MEDIA_IMAGE, false);
        ClientPreferences.setContentPending(ContentType.MEDIA_VIDEO, false);
      }
      controller.resumeBackup(context);
      // Contacts enabled: sends a contacts timestamp with the SMS timestamp null, only when no
      // contacts are pending.
      if (ClientPreferences.isContentEnabled(ContentType.CONTACTS))
      {
        boolean smsChanged = false;
        boolean contactsChanged = ContactBackupDb.countPendingSync() == 0L;
        String sms = null;
        if(smsChanged){
          sms=DateUtils.now();
        }
        String contacts = null;
        if(contactsChanged){
          contacts= DateUtils.now();
        }
        if (sms != null || contacts != null)
        {
          Assert.assertNotNull(controller.backupClient);
          controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
        }
      }
      // SMS enabled: sends an SMS timestamp with the contacts timestamp null, only when no SMS is
      // pending.
      if (ClientPreferences.isContentEnabled(ContentType.SMS))
      {
        boolean smsChanged = SmsBackupDatabase.countSmsNeedingSync() == 0L;
        boolean contactsChanged = false;
        String sms = null;
        if(smsChanged){
          sms=DateUtils.now();
        }
        String contacts = null;
        if(contactsChanged){
          contacts= DateUtils.now();
        }
        if (sms != null || contacts != null)
        {
          Assert.assertNotNull(controller.backupClient);
          controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
        }
      }
    } else
    if (intent.getAction().equals("com.telteno.mobile.sync.backup.FINISHED"))
    {
      // The failure extra is read but nothing is done with the result.
      if (intent.getExtras() != null && intent.getExtras().getBoolean("com.telteno.mobile.sync.backup.extra.FAILED"));
    } else
    if (intent.getAction().equals("com.telteno.mobile.sync.backup.contact.SUCCESS"))
    {
      // updates backup metadata
      boolean smsChanged = false;
      // A successful contact upload always stamps the contacts time and leaves the SMS time null.
      boolean contactsChanged = true;
      String sms = null;
      if(smsChanged){
        sms=DateUtils.now();
      }
      String contacts = null;
      if(contactsChanged){
        contacts= DateUtils.now();
      }
      if (sms != null || contacts != null)
      {
        Assert.assertNotNull(controller.backupClient);
        controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
      }
    } else
    //updates backup metadata
    if (intent.getAction().equals("com.telteno.mobile.sync.backup.message.SUCCESS"))
    {
      // A successful message upload always stamps the SMS time and leaves the contacts time null.
      boolean smsChanged = true;
      boolean contactsChanged = false;
      String sms = null;
      if(smsChanged){
        sms=DateUtils.now();
      }
      String contacts = null;
      if(contactsChanged){
        contacts= DateUtils.now();
      }
      if (sms != null || contacts != null)
      {
        Assert.assertNotNull(controller.backupClient);
        controller.backupClient.updateMetadata(SyncApplication.getVersionName(), sms, contacts);
      }
    }
  }
}
