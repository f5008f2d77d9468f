/*
 * Reads the device's raw contact data rows through the Android contacts provider in a background
 * task and groups them into one BackupSnapshot per raw contact, each tagged with the given account
 * name. doInBackground runs fetchContacts, which walks a cursor ordered by raw contact id. It
 * starts a new snapshot whenever the id changes and files the finished one either as an object in
 * records or as its digest in keys, depending on the mode chosen at construction. Counts flow
 * through publishProgress to onProgressUpdate, and onPostExecute hands the listener either the
 * lists or the stored contactError. Exactly one of records and keys is allocated, and the listener
 * receives the other as null.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan local contact database fetch all data to structure and return parsed contact records.
 */
public final class ContactFetchTask extends CancellableBackupTask {

    /** Holds the error of a failed contact database read. */
    private ContactSyncException contactError = null;

    /** Account name as owner of contact records fetched. */
    private final String accountName;

    /** If true fetched contacts will be delivered as contact objects, otherwise as their digests. */
    private final boolean returnObjects;

    /** Task callback listener. */
    private final ContactFetchListener listener;

    /** Housekeeping of data records fetched, later returned to listener. */
    private final List records;

    /** Housekeeping of data records as digests, later returned to listener. */
    private final List keys;

// -------------------------------------------------------------------------//

    /** Runs the contact fetch in background. */
    @Override
    protected final Object doInBackground(final Object[] params) {

        // The params array is not read, since all inputs come from the constructor fields. The
        // result is always null because fetchContacts reports through records, keys and
        // contactError rather than through its return value.
        return fetchContacts();
    }

    /** Delivers the fetch result to the listener unless cancelled. */
    @Override
    protected final void onPostExecute(final Object resultObject) {

        // The cast only matches what fetchContacts returns, which is always null; the data handed
        // to the listener lives in records, keys and contactError.
        final Void result = (Void) resultObject;
        super.onPostExecute(result);

        // cancelRequested comes from CancellableBackupTask. When it is set, or no listener was
        // given, the results are dropped and neither callback fires.
        if (!cancelRequested && listener != null) {

            // contactError is only set when a row could not be processed. A null cursor or a query
            // with no rows therefore still counts as success and delivers empty lists.
            if (contactError == null) {

                // One of these arguments is always null: records when digests were requested, keys
                // when objects were requested, as the constructor set them up.
                listener.onContactsFound(records, keys);
            } else {

                // Contacts gathered before the failure are not reported; only the error reaches
                // the listener.
                listener.onError(contactError);
            }
        }
    }

    /** Forwards scan progress to the listener. */
    @Override
    protected final void onProgressUpdate(final Object[] progress) {

        // values[0] is the number of finished contacts, as computed by resultCount during the
        // scan.
        final Integer[] values = (Integer[]) progress;
        super.onProgressUpdate(values);

        // Here the inherited isCancelled() decides, whereas onPostExecute tests the
        // cancelRequested flag.
        if (!isCancelled() && listener != null) {

            listener.onCountReceived(values[0]);
        }
    }

    /**
     * Constructs local contact database fetch task.
     *
     * @param album Name of the device account (album at server) for which this backup belongs to
     * @param returnAsRecord If true items will be delivered as contact objects, otherwise as their digests
     * @param resultListener Task result listener
     */
    public ContactFetchTask(final String album, final boolean returnAsRecord,
            final ContactFetchListener resultListener) {

        super();

        // The account name is passed to setOwner on every snapshot that fetchContacts builds.
        accountName = album;
        returnObjects = returnAsRecord;
        listener = resultListener;

        // Housekeeping of data records fetched.
        if (returnAsRecord) {

            // In object mode whole snapshots are kept and keys stays null. resultCount and the
            // store steps in fetchContacts choose the list by the same flag, so they never touch
            // the null one.
            records = new ArrayList();
            keys = null;
        } else {

            records = null;
            // In digest mode only each snapshot's digest() is kept, so records stays null.
            keys = new ArrayList();
        }
    }

// -------------------------------------------------------------------------//

    private Void fetchContacts() {

        Logger.logDebug("ContactFetcherTask", "Contact local DB fetch started");

        // Publish progress point 0 at start of the scan.
        publishProgress(new Integer[] { 0 });

        // Uses the application-wide context from SyncApplication, so the task needs no Context of
        // its own.
        final ContentResolver resolver = SyncApplication.getAppContext().getContentResolver();
        // Declared outside the try so that the finally block can close whatever the query
        // returned.
        Cursor cursor = null;
        try {

            // Every column read in the loop is a named alias of one of the generic data columns
            // listed here. For example StructuredName.DISPLAY_NAME, Email.DATA,
            // Organization.COMPANY and Phone.NUMBER all refer to data1, so this single projection
            // serves all five mime types.
            final String[] columns = new String[] { ContactsContract.RawContactsEntity._ID,
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                                    ContactsContract.CommonDataKinds.Phone.LABEL,
                                                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
                                                  };

            // Drops rows whose DELETED flag is 1 and keeps only the five kinds the loop handles:
            // structured name, email, phone, postal address and organization. The mime type values
            // are library constants, so concatenating them into the SQL text needs no selection
            // arguments.
            final String selection = ContactsContract.Contacts.Entity.DELETED + "<>1"
                    + " AND " + ContactsContract.Contacts.Data.MIMETYPE + " IN ("
                    + "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "',"
                    + "'" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "',"
                    + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "',"
                    + "'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "',"
                    + "'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "')";

            // Sorting by raw contact id puts all data rows of one raw contact next to each other,
            // and the grouping in the loop depends on that. Without this order, one contact could
            // be split into several snapshots.
            cursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI,
                    columns, selection, null, ContactsContract.RawContactsEntity._ID + " ASC");

            // The provider may return null. That case is only logged, leaving the lists empty and
            // contactError unset.
            if (cursor != null) {

                // moveToFirst positions the cursor on the first row; after that the loop advances
                // only through moveToNext at the end of each iteration.
                if (cursor.moveToFirst()) {

                    Logger.logDebug("ContactFetcherTask",
                                    String.format("Local Contact DB query executed, found %d rows of data.",
                                                  cursor.getCount()));

                    // moreRows holds the last moveToNext result, and contactItem is the snapshot
                    // being filled. rawContactId starts at -1 so that the first row's id differs
                    // from it and opens the first snapshot.
                    boolean moreRows = true;
                    long rawContactId = -1;
                    BackupSnapshot contactItem = null;
                    // Cancellation is checked once per row. A cancelled scan leaves the loop
                    // without storing the snapshot still being filled.
                    while (moreRows && !isCancelled()) {

                        // Stops on a cursor that is closed or already past its last row; both
                        // cases end the scan without an error.
                        if (cursor.isClosed() || cursor.isAfterLast()) {

                            break;
                        }

                        // Any IllegalStateException not handled by a field-level catch below lands
                        // in the catch at the end of this block and stops the whole scan.
                        try {

                            // In RawContactsEntity, _ID is the raw contact id, repeated on every
                            // data row of that contact.
                            final long rawContactIdFound = cursor.getLong(cursor.getColumnIndexOrThrow
                                                    (ContactsContract.RawContactsEntity._ID));

                            // A change of id means the previous raw contact has no more rows,
                            // because the query is ordered by id. For example, ids 5, 5, 8 give a
                            // snapshot for 5 that is stored when the first row with id 8 arrives;
                            // the snapshot for 8 is stored after the last row.
                            if (rawContactId != rawContactIdFound) {

                                // Null only on the first row, when no earlier snapshot exists.
                                if (contactItem != null) {

                                    if (returnObjects) {

                                        records.add(contactItem);
                                    } else {

                                        keys.add(contactItem.digest());
                                    }
                                }

                                // The snapshot is created before any branch below runs, so every
                                // branch can use contactItem without a null check.
                                contactItem = new BackupSnapshot();
                                // setTimestamp receives the raw contact id here, and setOwner
                                // receives the account name from the constructor.
                                contactItem.setTimestamp(rawContactIdFound);
                                contactItem.setOwner(accountName);

                                rawContactId = rawContactIdFound;
                            }

                            // The mime type selects one of the five branches below. The selection
                            // admits no other type, and an unmatched type would add nothing to the
                            // snapshot.
                            final String type = cursor.getString(cursor.getColumnIndexOrThrow
                                    (ContactsContract.Data.MIMETYPE));

                            String value;

                            // Name rows: the display name goes to setSeed, while the given and
                            // family names are gathered into a ContactRecord header.
                            if (ContactsContract.CommonDataKinds.StructuredName.
                                    CONTENT_ITEM_TYPE.equals(type)) {

                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                                (ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

                                    // Only null is skipped, so an empty display name still reaches
                                    // setSeed.
                                    if (value != null) {

                                        contactItem.setSeed(value);
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Formatted name column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, err.getMessage()));
                                }

                                // header is created lazily, so a name row with neither a given nor
                                // a family name attaches no header.
                                ContactRecord header = null;
                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                            (ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    if (value != null && value.length() > 0) {

                                        header = new ContactRecord();
                                        // The given name is stored through setDisplayName.
                                        header.setDisplayName(value);
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Given name column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, err.getMessage()));
                                }

                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                            (ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    if (value != null && value.length() > 0) {

                                        if (header == null) {
                                            header = new ContactRecord();
                                        }
                                        // The family name is stored through setPrefix. The header
                                        // is created here when the given name was missing or
                                        // empty.
                                        header.setPrefix(value);
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Family name column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, err.getMessage()));
                                }

                                if (header != null) {

                                    contactItem.setHeader(header);
                                }

                            } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {

                                // Email rows need an address. Without one, the KeyPath is
                                // discarded and the type is never read.
                                final KeyPath data = new KeyPath();
                                boolean hasAddress = false;
                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                                            (ContactsContract.CommonDataKinds.Email.DATA));

                                    // Null and empty addresses are both treated as missing and
                                    // only logged as a warning.
                                    if (value == null || value.length() <= 0) {

                                        Logger.logWarn("ContactFetcherTask", "email is null or empty");
                                    } else {

                                        data.setName(value);
                                        hasAddress = true;
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Email column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.Email.DATA, err.getMessage()));
                                }

                                if (hasAddress) {

                                    try {

                                        String label = null;
                                        // Email.TYPE is the same generic column as Phone.TYPE in
                                        // the projection. Home, work and mobile get fixed words,
                                        // custom uses the row's own label, and other or any
                                        // unknown code becomes "OTHER". Example: a custom type
                                        // with the label "School" adds the part "School".
                                        final int emailType = cursor.getInt(cursor.getColumnIndexOrThrow
                                                (ContactsContract.CommonDataKinds.Email.TYPE));

                                        switch (emailType) {

                                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:

                                                label = "HOME";
                                                break;

                                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:

                                                label = "WORK";
                                                break;

                                            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:

                                                label = "MOBILE";
                                                break;

                                            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:

                                                try {

                                                    label = cursor.getString(cursor.getColumnIndexOrThrow
                                                            (ContactsContract.CommonDataKinds.Email.LABEL));
                                                } catch (IllegalStateException notFound) {

                                                    Logger.logDebug("ContactFetcherTask", String.format("Email Label column (%s) access failed: %s",
                                                                    ContactsContract.CommonDataKinds.Email.LABEL, notFound.getMessage()));
                                                    // The label becomes empty, which the length check
                                                    // below filters out, so a failed label read adds no
                                                    // part.
                                                    label = "";
                                                }
                                                break;

                                            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                                            default:

                                                label = "OTHER";
                                        }

                                        // A custom type whose label is null or empty adds no part,
                                        // but the address is still stored.
                                        if (label != null && label.length() > 0) {

                                            data.addPart(label);
                                        }
                                    } catch (IllegalStateException err) {

                                        Logger.logDebug("ContactFetcherTask", String.format("Email Type column (%s) access failed: %s",
                                                        ContactsContract.CommonDataKinds.Email.TYPE, err.getMessage()));
                                    }

                                    // The KeyPath is added whenever an address was found, whether
                                    // or not its type could be read.
                                    contactItem.addContact(data);
                                }

                            } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {

                                // Phone rows follow the email pattern: a TextKey holding the raw
                                // number, then a label derived from the type code, then addJournal
                                // on the snapshot.
                                TextKey data = null;
                                boolean hasNumber = false;
                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                                            (ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    // The TextKey is only built after the number read succeeds. If
                                    // that read throws, hasNumber stays false and data is never
                                    // used.
                                    data = new TextKey();
                                    if (value == null || value.length() <= 0) {

                                        Logger.logWarn("ContactFetcherTask", "phone number is null or empty");
                                    } else {

                                        data.setRawValue(value);
                                        hasNumber = true;
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Phone number column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER, err.getMessage()));
                                }

                                if (hasNumber) {

                                    try {

                                        String label = null;
                                        final int labelType = cursor.getInt(cursor.getColumnIndexOrThrow
                                                (ContactsContract.CommonDataKinds.Phone.TYPE));

                                        // Each platform phone type maps to a fixed word, with
                                        // TYPE_MOBILE written as "CELL". The default sits in the
                                        // middle of the switch, but Java matches cases by value,
                                        // so the cases after it still apply. Any unlisted code
                                        // yields "OTHER".
                                        switch (labelType) {

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:

                                                label = "ASSISTANT";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:

                                                label = "CALLBACK";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:

                                                label = "CAR";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:

                                                label = "COMPANY MAIN";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:

                                                try {

                                                    // The custom label comes straight from the row and
                                                    // may be null.
                                                    label = cursor.getString(cursor.getColumnIndexOrThrow
                                                            (ContactsContract.CommonDataKinds.Phone.LABEL));
                                                } catch (IllegalStateException notFound) {

                                                    Logger.logDebug("ContactFetcherTask", String.format("Phone Label column (%s) access failed: %s",
                                                                    ContactsContract.CommonDataKinds.Phone.LABEL, notFound.getMessage()));
                                                    // A failed label read leaves an empty label rather
                                                    // than null.
                                                    label = "";
                                                }
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:

                                                label = "FAX HOME";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:

                                                label = "FAX WORK";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                                                label = "HOME";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:

                                                label = "ISDN";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:

                                                label = "MAIN";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:

                                                label = "MMS";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

                                                label = "CELL";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                            default:

                                                label = "OTHER";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:

                                                label = "OTHER FAX";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:

                                                label = "PAGER";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:

                                                label = "RADIO";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:

                                                label = "TELEX";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:

                                                label = "TTY TDD";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                                                label = "WORK";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:

                                                label = "WORK MOBILE";
                                                break;

                                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:

                                                label = "WORK PAGER";
                                                break;
                                        }

                                        // Unlike the email branch, the label is passed to addValue
                                        // without an emptiness check, so a custom type's null or
                                        // empty label is passed on as it is.
                                        data.addValue(label);
                                    } catch (IllegalStateException err) {

                                        Logger.logDebug("ContactFetcherTask", String.format("Phone Type column (%s) access failed: %s",
                                                        ContactsContract.CommonDataKinds.Phone.TYPE, err.getMessage()));
                                    }

                                    // The number is stored even when the type read failed; in that
                                    // case no label was added.
                                    contactItem.addJournal(data);
                                }

                            } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {

                                // Postal rows: the first non-empty address part creates the
                                // ContactDetails, so a row with only some parts still yields one
                                // object, and a row with no parts yields one only if a type label
                                // is added below.
                                ContactDetails address = null;
                                try {

                                    // The parts go to these setters: country to setOrganization,
                                    // region to setNickname, city to setGivenName, street to
                                    // setEmail and post code to setFamilyName.
                                    final String countryCode = cursor.getString(cursor.getColumnIndexOrThrow
                                                                (ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                    if (countryCode != null && countryCode.length() > 0) {

                                        address = new ContactDetails();
                                        address.setOrganization(countryCode);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Country column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, err.getMessage()));
                                }

                                try {

                                    final String buffer = cursor.getString(cursor.getColumnIndexOrThrow
                                                        (ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                    if (buffer != null && buffer.length() > 0) {

                                        if (address == null) {
                                            address = new ContactDetails();
                                        }
                                        address.setNickname(buffer);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Region column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.REGION, err.getMessage()));
                                }

                                try {

                                    final String cityBuffer = cursor.getString(cursor.getColumnIndexOrThrow
                                                                (ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                    if (cityBuffer != null && cityBuffer.length() > 0) {

                                        if (address == null) {
                                            address = new ContactDetails();
                                        }
                                        address.setGivenName(cityBuffer);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Locality (City) column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.CITY, err.getMessage()));
                                }

                                try {

                                    final String streetBuffer = cursor.getString(cursor.getColumnIndexOrThrow
                                                                (ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                    if (streetBuffer != null && streetBuffer.length() > 0) {

                                        if (address == null) {
                                            address = new ContactDetails();
                                        }
                                        address.setEmail(streetBuffer);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Street column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.STREET, err.getMessage()));
                                }

                                try {

                                    final String postCodeBuffer = cursor.getString(cursor.getColumnIndexOrThrow
                                                                (ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                    if (postCodeBuffer != null && postCodeBuffer.length() > 0) {

                                        if (address == null) {
                                            address = new ContactDetails();
                                        }
                                        address.setFamilyName(postCodeBuffer);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Post code column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, err.getMessage()));
                                }

                                // addressType keeps -1 only if the type read throws, in which case
                                // no label is added.
                                int addressType = -1;
                                String addressLabel = null;
                                try {

                                    addressType = cursor.getInt(cursor.getColumnIndexOrThrow
                                                    (ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                                    switch (addressType) {

                                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:

                                            addressLabel = "HOME";
                                            break;

                                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:

                                            addressLabel = "WORK";
                                            break;

                                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:

                                            try {

                                                addressLabel = cursor.getString(cursor.getColumnIndexOrThrow
                                                        (ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                                            } catch (IllegalArgumentException err) {

                                                Logger.logDebug("ContactFetcherTask", String.format("Address Type Label column (%s) access failed: %s",
                                                                ContactsContract.CommonDataKinds.StructuredPostal.LABEL, err.getMessage()));
                                                // A failed custom label read leaves no label for
                                                // this address.
                                                addressLabel = null;
                                            }
                                            break;

                                        case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                                        default:

                                            // The fallback "OTHER" is only given to an address
                                            // that already has a part. Home, work and non-empty
                                            // custom labels, in contrast, create the address on
                                            // their own. Example: a home row with no parts yields
                                            // a ContactDetails holding only "HOME", while an
                                            // other-type row with no parts yields nothing.
                                            if (address != null) {

                                                addressLabel = "OTHER";
                                            }
                                            break;
                                    }

                                    if (addressLabel != null && addressLabel.length() > 0) {

                                        if (address == null) {
                                            address = new ContactDetails();
                                        }
                                        // The type label is stored through addUrl.
                                        address.addUrl(addressLabel);
                                    }
                                } catch (IllegalArgumentException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Address Type column (%s) access failed: %s",
                                                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE, err.getMessage()));
                                }

                                if (address != null) {

                                    // addFile receives the address only when at least one part or
                                    // label was found.
                                    contactItem.addFile(address);
                                }

                            } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {

                                // Organization rows: the company goes to setFirstName and the
                                // title to setLastName of a ContactName, which is created on the
                                // first non-empty value. A row with neither adds nothing.
                                ContactName company = null;
                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                                        (ContactsContract.CommonDataKinds.Organization.COMPANY));
                                    if (value != null && value.length() > 0) {

                                        company = new ContactName();
                                        company.setFirstName(value);
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Organization Company column (%s) access failed: %s",
                                            ContactsContract.CommonDataKinds.Organization.COMPANY, err.getMessage()));
                                }

                                try {

                                    value = cursor.getString(cursor.getColumnIndexOrThrow
                                                            (ContactsContract.CommonDataKinds.Organization.TITLE));
                                    if (value != null && value.length() > 0) {

                                        if (company == null) {
                                            company = new ContactName();
                                        }
                                        company.setLastName(value);
                                    }
                                } catch (IllegalStateException err) {

                                    Logger.logDebug("ContactFetcherTask", String.format("Organization Title column (%s) access failed: %s",
                                            ContactsContract.CommonDataKinds.Organization.TITLE, err.getMessage()));
                                }

                                if (company != null) {

                                    contactItem.addExtra(company);
                                }
                            }

                            // Report progress whenever the number of collected contacts is a multiple of ten.
                            final int count = resultCount();
                            // resultCount counts only finished contacts and is taken after every
                            // row. The same value is therefore published for each row read while
                            // the count stays at 0, 10, 20 and so on; for example, each of the
                            // first contact's rows publishes 0.
                            if (count % 10 == 0) {

                                publishProgress(new Integer[] { count });
                                Logger.logDebug("ContactFetcherTask",
                                                String.format("Local contact data parsing progress %d", count));
                            }

                            // The last contact is stored once the cursor runs out of rows.
                            moreRows = cursor.moveToNext();
                            // Nothing else stores the final snapshot, because no later id change
                            // will trigger the store at the top of the loop. Leaving the loop
                            // early through cancellation, a closed cursor or an error skips it.
                            if (!moreRows && contactItem != null) {

                                if (returnObjects) {

                                    records.add(contactItem);
                                } else {

                                    keys.add(contactItem.digest());
                                }
                            }
                        } catch (IllegalStateException err) {

                            // Reached by any IllegalStateException that the field-level catches
                            // did not handle in this row.
                            final String message = String.format("Column (%s) access failed: %s, cannot read contacts.",
                                                                 ContactsContract.RawContactsEntity._ID,
                                                                 err.getMessage());
                            // Setting contactError makes onPostExecute call onError instead of
                            // delivering lists. The break ends the scan, and the final progress
                            // point is still published after the loop.
                            contactError = new ContactSyncException(message);
                            Logger.logDebug("ContactFetcherTask", message);

                            break;
                        }
                    }

                    // Publish progress final point.
                    publishProgress(new Integer[] { resultCount() });

                } else {

                    // moveToFirst returned false, so the query matched no rows and the task
                    // finishes with empty lists and no error.
                    Logger.logDebug("ContactFetcherTask", "Empty cursor from contact database query.");

                    cursor.close();
                }
            } else {

                Logger.logDebug("ContactFetcherTask", "null cursor from contact database query.");
            }
        } finally {

            // Runs on every exit from the try, including an exception escaping the loop, so a
            // cursor obtained from the query is always released.
            if (cursor != null) {

                cursor.close();
            }
        }

        // Results reach the listener through records, keys and contactError, which onPostExecute
        // reads once the task completes.
        return null;
    }

    /** Calculates how many results have been produced, based on return format. */
    private int resultCount() {

        // Reads whichever list the constructor allocated for the chosen mode. It counts finished
        // contacts, not rows, because the snapshot being filled is only added when its id group
        // ends.
        return returnObjects ? records.size() : keys.size();
    }
}
