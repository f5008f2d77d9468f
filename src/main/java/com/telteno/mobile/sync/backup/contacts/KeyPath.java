package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.util.FileHasher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * KeyPath is essentially key paired with an array of values.
 *
 */
public final class KeyPath {

    /**
     * <container> name.
     */
    private String mName = "";

    /**
     * array of <params>
     */
    private final ArrayList mParts = new ArrayList();

    /**
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * @return the parts
     */
    public ArrayList getParts() {
        return mParts;
    }

    /**
     * Adds the parts.
     *
     * @param part the part
     */
    public void addPart(String part) {
        mParts.add(part);
    }

    @Override
    public boolean equals(Object o) {
        // A non-KeyPath argument throws ClassCastException, and null throws NullPointerException,
        // instead of returning false.
        KeyPath other = (KeyPath) o;
        return other.mName.equals(mName) && other.mParts.equals(mParts);
    }

    /**
     * The name and parts are joined with no separator, so name "ab" with part "c" gives the same
     * string as name "a" with part "bc". Both hashCode and getHash inherit these collisions.
     */
    private String concatenate() {
        String ret = mName;
        Iterator it = mParts.iterator();
        while (it.hasNext()) {
            String item = (String) it.next();
            ret += item;
        }

        return ret;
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
        // getHash keys on the same concatenation as hashCode, so any change to concatenate changes
        // stored hashes as well.
        return FileHasher.md5OfString(concatenate());
    }
}
