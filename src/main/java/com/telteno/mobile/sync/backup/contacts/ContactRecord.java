package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.util.FileHasher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ContactRecord contains arrays of (phone, email, address) and other separate fields.
 */
public final class ContactRecord {

    /**
     * Display name.
     */
    private String mDisplayName;

    /**
     * prefix for the display name.
     */
    private String mPrefix;

    /**
     * All the phone details are filled into this array list.
     */
    private final ArrayList mPhones = new ArrayList();

    /**
     * All emails are put into this array.
     */
    private final ArrayList mEmails = new ArrayList();

    /**
     * Addresses are put into this array list.
     */
    private final ArrayList mAddresses = new ArrayList();

    /**
     * Instantiate.
     */
    public ContactRecord() {
        // Non-null defaults let equals and concatenate call String methods without checks. Setters
        // passing null would break this.
        mDisplayName = "";
        mPrefix = "";
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return mPrefix;
    }

    /**
     * @param prefix the prefix to set
     */
    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    /**
     * @return the phones
     */
    public ArrayList getPhones() {
        return mPhones;
    }

    /**
     * @param phone the phone to add
     */
    public void addPhone(String phone) {
        mPhones.add(phone);
    }

    /**
     * @return the emails
     */
    public ArrayList getEmails() {
        return mEmails;
    }

    /**
     * @param email the email to add
     */
    public void addEmail(String email) {
        mEmails.add(email);
    }

    /**
     * @return the addresses
     */
    public ArrayList getAddresses() {
        return mAddresses;
    }
    
    /**
     * @param address the address to add
     */
    public void addAddress(String address) {
        mAddresses.add(address);
    }

    @Override
    public boolean equals(Object o) {
        // A non-ContactRecord argument throws ClassCastException instead of returning false.
        ContactRecord other = (ContactRecord) o;
        return other.mPrefix.equals(mPrefix)
                && other.mDisplayName.equals(mDisplayName) && other.mPhones.equals(mPhones)
                && other.mEmails.equals(mEmails)
                && other.mAddresses.equals(mAddresses);
    }

    /**
     * Fields are joined with no separator, so moving text between the prefix, name, phones, emails
     * or addresses can give the same string. For example, prefix "A" with name "B" matches prefix
     * "" with name "AB".
     */
    private String concatenate() {
        String ret = mPrefix + mDisplayName;

        Iterator it = mPhones.iterator();
        while (it.hasNext()) {
            ret += (String) it.next();
        }

        it = mEmails.iterator();
        while (it.hasNext()) {
            ret += (String) it.next();
        }

        it = mAddresses.iterator();
        while (it.hasNext()) {
            ret += (String) it.next();
        }

        return ret;
    }

    @Override
    public int hashCode() {
        return concatenate().hashCode();
    }

    /**
     * This MD5 of the concatenation is the content hash. Reordering the fields or lists changes it
     * for an otherwise identical contact.
     */
    public String getHash() {
        return FileHasher.md5OfString(concatenate());
    }
}
