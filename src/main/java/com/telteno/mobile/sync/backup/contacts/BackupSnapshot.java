/*
 * Holds one contacts backup snapshot: owner, timestamp and checksum values plus a seed, a header
 * record and four lists of files, contacts, journals and extras. equals, hashCode and digest look
 * only at the seed, header and four lists, so two snapshots differing only in owner, timestamp or
 * checksum compare equal and digest the same. The list getters return the live lists, so changes
 * made through them alter the snapshot. digest joins the parts' hashes in a fixed order and hashes
 * the result with MD5.
 */
package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.backend.net.StringUtil;
import com.telteno.mobile.sync.util.FileHasher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * An entry describing a snapshot of contacts in a backup.
 *
 */

public final class BackupSnapshot {


    private String owner;
    private long timestamp;
    private String checksum;

    private final ArrayList files = new ArrayList();
    private final ArrayList contacts = new ArrayList();

    /**
     * The seed starts empty and the header starts as a new record, so equals, hashCode and digest
     * work on a fresh snapshot.
     */
    private String seed = "";

    private ContactRecord header = new ContactRecord();

    private final ArrayList journals = new ArrayList();
    private final ArrayList extras = new ArrayList();

    public final void setOwner(String owner2) {
        this.owner = owner2;
    }

    public final String getOwner() {
        return owner;
    }

    public final boolean matchesOwner(String target) {
        return StringUtil.equalStrings(this.owner, target);
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long journalTimestamp) {
        this.timestamp = journalTimestamp;
    }

    public final String getChecksum() {
        return this.checksum;
    }

    public final void setChecksum(String journalChecksum) {
        this.checksum = journalChecksum;
    }

    public final ArrayList getFiles() {
        return this.files;
    }

    public final void addFile(ContactDetails details) {
        files.add(details);
    }

    public final String getSeed() {
        return seed;
    }

    public final void setSeed(String seed) {
        this.seed = seed;
    }

    public final ContactRecord getHeader() {
        return header;
    }

    public final void setHeader(ContactRecord header) {
        this.header = header;
    }

    public final ArrayList getJournals() {
        return journals;
    }

    public final void addJournal(TextKey key) {
        journals.add(key);
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    public final void addContact(KeyPath path) {
        contacts.add(path);
    }

    public final ArrayList getExtras() {
        return extras;
    }

    public final void addExtra(ContactName name) {
        extras.add(name);
    }

    @Override
    public final boolean equals(Object other) {
        BackupSnapshot another = (BackupSnapshot) other;
        return another.seed.equals(seed)
                && another.files.equals(files)
                && another.header.equals(header)
                && another.journals.equals(journals)
                && another.contacts.equals(contacts)
                && another.extras.equals(extras);
    }

    @Override
    public final int hashCode() {
        // The seed and the decimal hash codes of the other five fields are joined into one string
        // whose hash is returned; it uses the same fields as equals.
        return (seed + files.hashCode() + header.hashCode() + journals.hashCode() + contacts.hashCode() + extras.hashCode()).hashCode();
    }

    /**
     * Generates a checksum of this object.
     *
     * @return checksum of this object.
     */
    public final String digest() {
        Iterator iter;
        // The order seed, header, files, contacts, journals, extras is fixed; changing it changes
        // every digest.
        String input = seed + header.getHash();

        iter = files.iterator();
        while (iter.hasNext()) {
            // Each element is cast to the type its add method accepts; an element of another type
            // put in through a getter's list makes the cast throw ClassCastException.
            input += ((ContactDetails) iter.next()).getHash();
        }

        iter = contacts.iterator();
        while (iter.hasNext()) {
            input += ((KeyPath) iter.next()).getHash();
        }

        iter = journals.iterator();
        while (iter.hasNext()) {
            input += ((TextKey) iter.next()).getHash();
        }

        iter = extras.iterator();
        while (iter.hasNext()) {
            input += ((ContactName) iter.next()).getHash();
        }

        return FileHasher.md5OfString(input);

    }
}
