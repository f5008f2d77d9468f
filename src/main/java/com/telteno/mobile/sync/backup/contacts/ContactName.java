package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.util.FileHasher;

/**
 * This is a separate datatype being used just to divide the first and last name
 * collection part.
 *
 */
public final class ContactName {

    /**
     * For read of given name.
     */
    private String mFirstName = "";

    /**
     * For read of family name.
     */
    private String mLastName = "";

    /**
     * @return the mFirstName
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * @param firstName the firstName to set
     */
    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    /**
     * @return the mLastName
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * @param lastName the lastName to set
     */
    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    @Override
    public boolean equals(Object o) {
        // A non-ContactName argument throws ClassCastException instead of returning false.
        ContactName other = (ContactName) o;
        return other.mFirstName.equals(mFirstName)
                && other.mLastName.equals(mLastName);

    }

    private String concatenate() {
        // With no separator, first "An" with last "na" and first "Ann" with last "a" both give
        // "Anna". Such pairs have the same hash but are not equal.
        return mFirstName + mLastName;
    }

    @Override
    public int hashCode() {
        return concatenate().hashCode();
    }

    /**
     * Gets the hash.
     *
     * @return the hash as a string
     */
    public String getHash() {
        // The MD5 is taken over the same joined string, so it has the same collisions as hashCode.
        return FileHasher.md5OfString(concatenate());
    }

}
