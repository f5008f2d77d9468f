package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.util.FileHasher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * TextKey can contain multiple values of the same type and therefore it is
 * represented as key - array of values.
 */
public final class TextKey {

    /**
     * <key> value.
     */
    private String mRawValue = "";

    /**
     * array of <params>
     */
    private ArrayList mValues = new ArrayList();

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getRawValue() {
        return mRawValue;
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setRawValue(String value) {
        this.mRawValue = value;
    }

    /**
     * Gets the values.
     *
     * @return the values array
     */
    public ArrayList getValues() {
        return mValues;
    }

    /**
     * Adds the value.
     *
     * @param value the value
     */
    public void addValue(String value) {
        mValues.add(value);
    }

    @Override
    public boolean equals(Object o) {
        // A non-TextKey argument throws ClassCastException instead of returning false.
        TextKey other = (TextKey) o;
        return other.mRawValue.equals(mRawValue) && other.mValues.equals(mValues);
    }

    /**
     * Raw value and values are joined without separators, so the split between them does not
     * change the hash. For example, "a"+["bc"] equals "ab"+["c"].
     */
    private String concatenate() {
        String res = mRawValue;
        Iterator it = mValues.iterator();
        while (it.hasNext()) {
            String part = (String) it.next();
            res += part;
        }

        return res;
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
        // MD5 is taken of the concatenation. The order of values matters, and so does the order in
        // which they were added.
        return FileHasher.md5OfString(concatenate());
    }
}
