package com.telteno.mobile.sync.backup.contacts;

import com.telteno.mobile.sync.util.FileHasher;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ContactDetails is the container for the contact details such as email,
 * urls, organization etc.
 */
public final class ContactDetails {

    /**
     * For read/write of email.
     */
    private String mEmail = "";

    /**
     * For read/write of given name.
     */
    private String mGivenName = "";

    /**
     * For read/write of family name.
     */
    private String mFamilyName = "";

    /**
     * For read/write of nickname value.
     */
    private String mNickName = "";

    /**
     * For read/write of organisation value.
     */
    private String mOrganization = "";

    /**
     * For read/write of url values.
     */
    private final ArrayList mUrls = new ArrayList();

    /**
     * Instantiate.
     */
    public ContactDetails() {
    }

    /**
     * @return the Organization
     */
    public String getOrganization() {
        return mOrganization;
    }

    /**
     * @param organization the Organization to set
     */
    public void setOrganization(String organization) {
        this.mOrganization = organization;
    }

    /**
     * @return the GivenName
     */
    public String getGivenName() {
        return mGivenName;
    }

    /**
     * @param givenName the GivenName to set
     */
    public void setGivenName(String givenName) {
        this.mGivenName = givenName;
    }

    /**
     * @return the FamilyName
     */
    public String getFamilyName() {
        return mFamilyName;
    }

    /**
     * @param familyName the FamilyName to set
     */
    public void setFamilyName(String familyName) {
        this.mFamilyName = familyName;
    }

    /**
     * @return the NickName
     */
    public String getNickname() {
        return mNickName;
    }

    /**
     * @param nickName the NickName to set
     */
    public void setNickname(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * @return the Email
     */
    public String getEmail() {
        return mEmail;
    }

    /**
     * @param email the Email to set
     */
    public void setEmail(String email) {
        this.mEmail = email;
    }

    /**
     * @return the Urls
     */
    public ArrayList getUrls() {
        return mUrls;
    }

    /**
     * @param url the url to add
     */
    public void addUrl(String url) {
        mUrls.add(url);
    }

    @Override
    public boolean equals(Object o) {
        // A non-ContactDetails argument is never equal.
        if (!(o instanceof ContactDetails)) {
            return false;
        }
        ContactDetails other = (ContactDetails) o;
        return other.mOrganization.equals(mOrganization)
                && other.mGivenName.equals(mGivenName)
                &&other.mFamilyName.equals(mFamilyName) 
                && other.mNickName.equals(mNickName)
                && other.mEmail.equals(mEmail) && other.mUrls.equals(mUrls);

    }

    private String concatenate() {
        // The join order here is organization, given, family, nickname, email, then URLs. Changing
        // it changes every hash. With no separators, given "Jo" with family "hn" matches given
        // "John" with an empty family.
        String res = mOrganization + mGivenName + mFamilyName + mNickName + mEmail;

        Iterator it = mUrls.iterator();
        while (it.hasNext()) {
            res += (String) it.next();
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
        // This is the MD5 of the same joined string used by hashCode.
        return FileHasher.md5OfString(concatenate());
    }
}
