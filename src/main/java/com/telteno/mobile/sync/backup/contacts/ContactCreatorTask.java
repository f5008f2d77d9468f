/*
 * Restores backup snapshots as new device contacts in the background. createAllContacts first
 * turns each snapshot into its own list of ContentProviderOperations: a raw contact insert with no
 * account, then a name row plus phone, email, organization and postal rows that back-reference
 * that insert. It then applies the lists one batch per contact, counting and publishing progress
 * as it goes. It returns null on success or an error message on failure. onPostExecute turns that
 * result into onCreated or onCreateFailed on the listener. Cancellation is checked between data
 * entries, between contacts and before each progress report.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactCreatorTask extends CancellableBackupTask {
    private final Context context;
    private final ContactCreatorListener callback;
    /**
     * Copied in the constructor, so later changes to the caller's list do not change what gets
     * restored.
     */
    private final ArrayList contacts;
    /**
     * Holds one ArrayList of operations per snapshot; the preparation pass fills it and the
     * insertion pass reads it.
     */
    private final ArrayList batches = new ArrayList();

    /**
     * Written by createAllContacts in the background and read in onPostExecute, hence volatile. It
     * stays 0 if preparation was cancelled or if a batch threw.
     */
    private volatile int createdCount;

    public ContactCreatorTask(Context context, ContactCreatorListener callback, List contacts) {
        this.context = context;
        this.callback = callback;
        this.contacts = new ArrayList(contacts);
    }

    /**
     * Works in two passes: build every operation list, then apply the lists. Returns null when the
     * run completed or was cancelled, and a message when applyBatch throws; contacts applied
     * before the failure remain on the device.
     */
    private String createAllContacts() {
        try {
            // prepare batch items
            for (Iterator iterator = contacts.iterator(); iterator.hasNext();) {
                BackupSnapshot snapshot = (BackupSnapshot) iterator.next();
                // Index 0 must be the raw contact insert, because every data row below uses
                // withValueBackReference with index 0 to take that insert's new id when the batch
                // is applied.
                ArrayList newContact = new ArrayList();
                // raw contact without an account
                newContact
                        .add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                ContentProviderOperation.Builder nameBuilder = ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI).withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0).withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                // The seed fills DISPLAY_NAME only when it is non-empty. The name row is added
                // even when no name field is set, so each contact gets at least two operations.
                String seed = snapshot.getSeed();
                if (seed != null && seed.length() > 0) {
                    nameBuilder.withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, seed);
                }
                // Header values are skipped when the header is null or a value is empty.
                ContactRecord record = snapshot.getHeader();
                if (record != null) {
                    String given = record.getDisplayName();
                    if (given != null && given.length() > 0) {
                        nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, given);
                    }
                    String family = record.getPrefix();
                    if (family != null && family.length() > 0) {
                        nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, family);
                    }
                }
                newContact.add(nameBuilder.build());
                addPhones(snapshot, newContact);
                addEmails(snapshot, newContact);
                addOrganizations(snapshot, newContact);
                addAddresses(snapshot, newContact);

                if (newContact.isEmpty()) {
                    newContact = null;
                }
                if (newContact != null) {
                    batches.add(newContact);
                }
            }
            
            // If cancellation arrived during preparation, nothing is inserted and createdCount
            // stays 0.
            if (!isCancelled()) {
                // do actual insertions
                int added = 0;
                ContentResolver resolver = context.getContentResolver();
                for (Iterator iterator = batches.iterator(); iterator.hasNext();) {
                    ArrayList opList = (ArrayList) iterator.next();
                    // Each contact is applied as a separate batch, so a thrown exception stops
                    // only the contacts not yet applied.
                    resolver.applyBatch(ContactsContract.AUTHORITY, opList);
                    added++;

                    // A cancel noticed after a batch still counts that contact but skips its
                    // progress report and all remaining batches. Example: cancelling during the
                    // third batch leaves added at 3, with only 1 and 2 published.
                    if (isCancelled()) {
                        break;
                    }
                    // Routed through onProgressUpdate to reportProgress, carrying the running
                    // count.
                    publishProgress(new Integer[] {Integer.valueOf(added)});
                }
                createdCount = added;
            }
        } catch (RemoteException e) {
            // Both checked exceptions from applyBatch become the returned message, which
            // onPostExecute passes to onCreateFailed; runtime exceptions are not caught here.
            String msg = "Could not add a contact: " + e.getMessage();
            Logger.logDebug("ContactCreatorTask", msg);
            return msg;
        } catch (OperationApplicationException e) {
            String msg = "Could not add a contact: " + e.getMessage();
            Logger.logDebug("ContactCreatorTask", msg);
            return msg;
        }

        return null;
    }
    
    // report progress only as long as we haven't been canceled
    private void reportProgress(Integer... progress) {
        // The base update always runs first; the listener is skipped when the task is cancelled or
        // no callback was given.
        super.onProgressUpdate(progress);
        if (!isCancelled() && callback != null) {
            callback.onCreateProgress(progress[0]);
        }
    }

    /**
     * Adds one Phone row per getJournals entry, using the entry's raw value as the number. Each
     * label in getValues sets TYPE, and because withValue replaces an earlier value for the same
     * key, the last label wins. An unrecognised label sets TYPE 0, which Android treats as a
     * custom type, and stores the label text as LABEL. Example: CELL then Boat ends as TYPE 0 with
     * LABEL Boat, while Boat then CELL ends as TYPE 2 and keeps LABEL Boat.
     */
    private void addPhones(BackupSnapshot result, ArrayList newContact) {
        for (Iterator iterator = result.getJournals().iterator(); iterator.hasNext();) {
            TextKey key = (TextKey) iterator.next();
            // Returning early leaves a partial operation list, but the cancellation check before
            // the insertion pass keeps it from being applied.
            if (isCancelled()) {
                return;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI).withValueBackReference(
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, key.getRawValue());
            for (Iterator iterator1 = key.getValues().iterator(); iterator1.hasNext();) {
                String value = (String) iterator1.next();
                if (value.equals("HOME")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            Integer.valueOf(1));
                } else if (value.equals("CELL")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            Integer.valueOf(2));
                } else if (value.equals("WORK")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 3);
                } else if (value.equals("FAX WORK")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 4);
                } else if (value.equals("FAX HOME")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 5);
                } else if (value.equals("PAGER")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 6);
                } else if (value.equals("OTHER")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 7);
                } else if (value.equals("CALLBACK")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 8);
                } else if (value.equals("CAR")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 9);
                } else if (value.equals("COMPANY MAIN")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 10);
                } else if (value.equals("ISDN")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 11);
                } else if (value.equals("MAIN")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 12);
                } else if (value.equals("OTHER FAX")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 13);
                } else if (value.equals("RADIO")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 14);
                } else if (value.equals("TELEX")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 15);
                } else if (value.equals("TTY TDD")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 16);
                } else if (value.equals("WORK MOBILE")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 17);
                } else if (value.equals("WORK PAGER")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 18);
                } else if (value.equals("ASSISTANT")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 19);
                } else if (value.equals("MMS")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 20);
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
                    builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, value);
                }
            }

            newContact.add(builder.build());
        }

    }

    /**
     * Follows the same pattern as addPhones for each getContacts entry. getName supplies the
     * address in DATA, each getParts label sets TYPE with the last one winning, and unknown labels
     * become TYPE 0 plus LABEL.
     */
    private void addEmails(BackupSnapshot result, ArrayList newContact) {
        for (Iterator iterator = result.getContacts().iterator(); iterator.hasNext();) {
            KeyPath key = (KeyPath) iterator.next();
            if (isCancelled()) {
                return;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI).withValueBackReference(
                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0).withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, key.getName());
            for (Iterator iterator1 = key.getParts().iterator(); iterator1.hasNext();) {
                String value = (String) iterator1.next();
                if (value.equals("HOME")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            Integer.valueOf(1));
                } else if (value.equals("MOBILE")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            Integer.valueOf(4));
                } else if (value.equals("OTHER")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            Integer.valueOf(3));
                } else if (value.equals("WORK")) {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            Integer.valueOf(2));
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            Integer.valueOf(0));
                    builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, value);
                }
            }

            newContact.add(builder.build());
        }

    }

    // this method is for saving company and title
    private void addOrganizations(BackupSnapshot result, ArrayList newContact) {
        for (Iterator iterator = result.getExtras().iterator(); iterator.hasNext();) {
            ContactName org = (ContactName)iterator.next();
            if (isCancelled()) {
                return;
            }

            String company = org.getFirstName();
            String title = org.getLastName();
            // An entry is skipped only when both values are null; if both are empty strings, an
            // Organization row carrying only the MIME type is still added.
            if (company == null && title == null) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (company != null && company.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company);
            }
            if (title != null && title.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, title);
            }
            newContact.add(builder.build());
            
        }
    }

    /**
     * Adds one StructuredPostal row per getFiles entry. Each non-empty getter fills one postal
     * column, and each getUrls label sets TYPE, with unknown labels stored as TYPE 0 plus LABEL.
     */
    private void addAddresses(BackupSnapshot result, ArrayList newContact) {
        for (Iterator iterator = result.getFiles().iterator(); iterator.hasNext();) {
            ContactDetails address = (ContactDetails) iterator.next();
            if (isCancelled()) {
                return;
            }
            // Phone.RAW_CONTACT_ID names the same raw_contact_id column that every data row
            // shares, so the back reference works for postal rows too.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI).withValueBackReference(
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            String org = address.getOrganization();
            if (org != null && org.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, org);
            }
            String addr = address.getNickname();
            if (addr != null && addr.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addr);
            }
            addr = address.getGivenName();
            if (addr != null && addr.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addr);
            }
            addr = address.getEmail();
            if (addr != null && addr.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addr);
            }
            addr = address.getFamilyName();
            if (addr != null && addr.length() > 0) {
                builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addr);
            }
            for (Iterator iterator1 = address.getUrls().iterator(); iterator1.hasNext();) {
                String part = (String) iterator1.next();
                if (part.equals("HOME")) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            Integer.valueOf(1));
                } else if (part.equals("OTHER")) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            Integer.valueOf(3));
                } else if (part.equals("WORK")) {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            Integer.valueOf(2));
                } else {
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            Integer.valueOf(0));
                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, part);
                }
            }
            newContact.add(builder.build());
        }
    }

    /**
     * publishProgress in createAllContacts always passes an Integer array, which this cast
     * restores.
     */
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[])values);
    }

    /**
     * The listener hears nothing when the task was cancelled or cancelRequested is set. Otherwise
     * a null result means success with createdCount contacts, and a string means failure. Example:
     * five contacts applied without error leads to onCreated(5).
     */
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        String error = (String) result;
        if (!isCancelled() && !cancelRequested) {
            if (error == null) {
                callback.onCreated(createdCount);
            } else {
                Logger.logError("ContactCreatorTask", "creation failed: " + error);
                callback.onCreateFailed(error);
            }
        } else {
            Logger.logError("ContactCreatorTask", "onPostExecute called when request was cancelled");
        }
    }

    /**
     * The parameters are ignored; all input comes from the constructor.
     */
    protected Object doInBackground(Object[] params) {
        return createAllContacts();
    }

}
