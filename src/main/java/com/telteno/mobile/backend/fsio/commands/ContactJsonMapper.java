/*
 * Converts a contact backup snapshot to the JSON body of the contacts API and back. toJson copies
 * each non-empty field, passes strings through StringUtil.truncate with a limit per field, and
 * keeps at most 10 entries per list. fromJson reads the same keys into a new snapshot without
 * limits. The field pairs are fixed in both directions, so a change to one key must be made in
 * both methods to keep a round trip working. Both methods throw JSONException on structural errors
 * rather than returning partial data.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.net.StringUtil;
import com.telteno.mobile.sync.backup.contacts.BackupSnapshot;
import com.telteno.mobile.sync.backup.contacts.ContactDetails;
import com.telteno.mobile.sync.backup.contacts.ContactName;
import com.telteno.mobile.sync.backup.contacts.ContactRecord;
import com.telteno.mobile.sync.backup.contacts.KeyPath;
import com.telteno.mobile.sync.backup.contacts.TextKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactJsonMapper {
    /**
     * Every getter used here must return non-null strings and lists, since length() and size() are
     * called on them directly; empty strings and lists are skipped so the JSON carries no empty
     * fields.
     */
    public static JSONObject toJson(BackupSnapshot snapshot) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject jsonContact = new JSONObject();

        String seed = snapshot.getSeed();
        if (seed.length() > 0) {
            // The seed is written as formatted_name with limit 1000, which street_address also
            // uses; all other limits are smaller.
            jsonContact.put("formatted_name", StringUtil.truncate(seed, 1000));
        }

        // The header must not be null; its fields go into a nested name object, which is attached
        // only if at least one of them was written.
        ContactRecord header = snapshot.getHeader();
        JSONObject jsonName = new JSONObject();

        String contactDisplayName = header.getDisplayName();
        if (contactDisplayName.length() > 0) {
            // The display name is stored as given_name and the prefix as family_name, each with
            // limit 200; fromJson reads them back into the same fields.
            jsonName.put("given_name", StringUtil.truncate(contactDisplayName, 200));
        }
        String contactPrefix = header.getPrefix();
        if (contactPrefix.length() > 0) {
            jsonName.put("family_name", StringUtil.truncate(contactPrefix, 200));
        }

        List headerPhones = header.getPhones();
        if (headerPhones.size() > 0) {
            JSONArray inputArray2 = new JSONArray();
            // Only the first 10 phones are sent, so with 12 phones entries 10 and 11 are dropped.
            // They go under additional_names; emails and addresses below follow the same pattern
            // under honorific_prefixes and honorific_suffixes.
            for (int i = 0; i < Math.min(headerPhones.size(), 10); ++i) {
                inputArray2.put(StringUtil.truncate((String)headerPhones.get(i), 200));
            }
            jsonName.put("additional_names", inputArray2);
        }

        List headerEmails = header.getEmails();
        if (headerEmails.size() > 0) {
            JSONArray inputArray3 = new JSONArray();
            for (int i = 0; i < Math.min(headerEmails.size(), 10); ++i) {
                inputArray3.put(StringUtil.truncate((String)headerEmails.get(i), 200));
            }
            jsonName.put("honorific_prefixes", inputArray3);
        }

        List headerAddresses = header.getAddresses();
        if (headerAddresses.size() > 0) {
            JSONArray inputArray4 = new JSONArray();
            for (int i = 0; i < Math.min(headerAddresses.size(), 10); ++i) {
                inputArray4.put(StringUtil.truncate((String)headerAddresses.get(i), 200));
            }
            jsonName.put("honorific_suffixes", inputArray4);
        }

        // An empty name object is left out, so fromJson then sets no header.
        if (jsonName.length() > 0) {
            jsonContact.put("name", jsonName);
        }

        // The ContactDetails of each file becomes one address object. Email, given name, family
        // name, nickname and organization map to street_address, locality, postal_code, region and
        // country_name, with limits 1000, 200, 100, 200 and 100.
        ArrayList files = snapshot.getFiles();
        if (files.size() > 0) {
            JSONArray inputArray5 = new JSONArray();
            // Counts only the non-empty addresses that were added.
            int addedAddresses = 0;
            for (int j = 0; j < files.size(); ++j) {
                ContactDetails contactInfo = (ContactDetails) files.get(j);
                JSONObject jsonAddress = new JSONObject();

                String streetAddress = contactInfo.getEmail();
                if (streetAddress.length() > 0) {
                    jsonAddress.put("street_address", StringUtil.truncate(streetAddress, 1000));
                }

                String locality = contactInfo.getGivenName();
                if (locality.length() > 0) {
                    jsonAddress.put("locality", StringUtil.truncate(locality, 200));
                }

                String postalCode = contactInfo.getFamilyName();
                if (postalCode.length() > 0) {
                    jsonAddress.put("postal_code", StringUtil.truncate(postalCode, 100));
                }

                String region = contactInfo.getNickname();
                if (region.length() > 0) {
                    jsonAddress.put("region", StringUtil.truncate(region, 200));
                }

                String countryName = contactInfo.getOrganization();
                if (countryName.length() > 0) {
                    jsonAddress.put("country_name", StringUtil.truncate(countryName, 100));
                }

                List urls = contactInfo.getUrls();
                if (urls.size() > 0) {
                    JSONArray jsonTypes = new JSONArray();
                    for (int i = 0; i < Math.min(urls.size(), 10); ++i) {
                        jsonTypes.put(StringUtil.truncate((String) urls.get(i), 200));
                    }
                    // Up to 10 URLs are stored as the address types.
                    jsonAddress.put("types", jsonTypes);
                }

                if (jsonAddress.length() > 0) {
                    // The cap counts written addresses, not indices, so empty entries use no slot.
                    // With 15 files whose first 4 are empty, files 4 to 13 (counting from 0) are
                    // sent, and the loop stops at file 14, the eleventh non-empty one.
                    if (addedAddresses >= 10)
                        break;
                    inputArray5.put(jsonAddress);
                    addedAddresses++;
                }
            }
            if (inputArray5.length() > 0) {
                jsonContact.put("addresses", inputArray5);
            }
        }

        // Each journal TextKey becomes one phone object, with its raw value as phone (limit 100)
        // and up to 10 values as types.
        ArrayList journals = snapshot.getJournals();
        if (journals.size() > 0) {
            JSONArray inputArray6 = new JSONArray();
            // Here the cap is on indices, so an empty entry still uses one of the 10 slots: with
            // 12 journals whose first 3 are empty, only 7 phones are sent. The emails and
            // organizations loops below cap the same way.
            for (int j = 0; j < Math.min(journals.size(), 10); ++j) {
                TextKey phoneInfo = (TextKey) journals.get(j);
                String rawValue = phoneInfo.getRawValue();
                // A journal with an empty raw value is skipped together with its types.
                if (rawValue.length() > 0) {
                    JSONObject jsonPhone = new JSONObject();
                    jsonPhone.put("phone", StringUtil.truncate(rawValue, 100));
                    ArrayList values = phoneInfo.getValues();
                    if (values.size() > 0) {
                        JSONArray jsonTypes2 = new JSONArray();
                        for (int i = 0; i < Math.min(values.size(), 10); ++i) {
                            jsonTypes2.put(StringUtil.truncate((String) values.get(i), 200));
                        }
                        jsonPhone.put("types", jsonTypes2);
                    }
                    inputArray6.put(jsonPhone);
                }
            }
            if (inputArray6.length() > 0) {
                jsonContact.put("phones", inputArray6);
            }
        }

        // Each KeyPath becomes an email object, with its name as email (limit 200) and up to 10
        // parts as types; an empty name skips the entry.
        ArrayList contacts = snapshot.getContacts();
        if (contacts.size() > 0) {
            JSONArray inputArray7 = new JSONArray();
            for (int k = 0; k < Math.min(contacts.size(), 10); ++k) {
                KeyPath emailInfo = (KeyPath) contacts.get(k);
                String emailName = emailInfo.getName();
                if (emailName.length() > 0) {
                    JSONObject jsonEmail = new JSONObject();
                    jsonEmail.put("email", StringUtil.truncate(emailName, 200));
                    ArrayList parts = emailInfo.getParts();
                    if (parts.size() > 0) {
                        JSONArray jsonTypes3 = new JSONArray();
                        for (int i = 0; i < Math.min(parts.size(), 10); ++i) {
                            jsonTypes3.put(StringUtil.truncate((String) parts.get(i), 200));
                        }
                        jsonEmail.put("types", jsonTypes3);
                    }
                    inputArray7.put(jsonEmail);
                }
            }
            if (inputArray7.length() > 0) {
                jsonContact.put("emails", inputArray7);
            }
        }

        // Each ContactName becomes an organization, with the first name as name and the last name
        // as title, each with limit 200; an entry with neither is skipped.
        ArrayList extras = snapshot.getExtras();
        if (extras.size() > 0) {
            JSONArray jsonOrganizationArray = new JSONArray();
            for (int l = 0; l < Math.min(extras.size(), 10); ++l) {
                JSONObject jsonOrganization = new JSONObject();
                ContactName nameInfo = (ContactName) extras.get(l);
                String organisationName = nameInfo.getFirstName();
                if (organisationName.length() > 0) {
                    jsonOrganization.put("name", StringUtil.truncate(organisationName, 200));
                }
                String organisationTitle = nameInfo.getLastName();
                if (organisationTitle.length() > 0) {
                    jsonOrganization.put("title", StringUtil.truncate(organisationTitle, 200));
                }
                if (jsonOrganization.length() > 0) {
                    jsonOrganizationArray.put(jsonOrganization);
                }
            }
            if (jsonOrganizationArray.length() > 0) {
                jsonContact.put("organizations", jsonOrganizationArray);
            }
        }

        json.put("contact", jsonContact);
        // Owner and timestamp are written outside the contact object; the timestamp is sent as a
        // decimal string under external_id, which fromJson parses back.
        json.put("device_id", snapshot.getOwner());
        json.put("external_id", String.valueOf(snapshot.getTimestamp()));
        return json;
    }

    /**
     * Builds a new snapshot from a reply entry. A missing key leaves the snapshot's default,
     * except contact, which is required. No length or count limits apply here, so a snapshot with
     * more than 10 entries in a list loses the extras when it is written, not when it is read
     * back.
     */
    public static BackupSnapshot fromJson(JSONObject json) throws JSONException {
        BackupSnapshot snapshot = new BackupSnapshot();

        // optString with a null default keeps checksum and owner null when key or device_id is
        // absent; DeleteContactQueue later requires this checksum.
        snapshot.setChecksum(json.optString("key", null));
        snapshot.setOwner(json.optString("device_id", null));

        String external_id = json.optString("external_id");
        if (external_id.length() > 0) {
            try {
                // External id 12345 becomes timestamp 12345. A value such as abc, or one beyond
                // the long range, throws NumberFormatException, which is swallowed and leaves the
                // timestamp unset.
                snapshot.setTimestamp(Long.valueOf(external_id).longValue());
            } catch (NumberFormatException e) {
                // A non-numeric id is ignored.
            }
        }

        // getJSONObject throws JSONException when contact is missing or is not an object, so such
        // an entry fails as a whole.
        JSONObject jsonContact = json.getJSONObject("contact");

        String jsonFormattedName = jsonContact.optString("formatted_name");
        if (jsonFormattedName.length() > 0) {
            snapshot.setSeed(jsonFormattedName);
        }

        JSONObject jsonName = jsonContact.optJSONObject("name");
        if (jsonName != null) {
            ContactRecord header = new ContactRecord();
            String contactName = jsonName.optString("given_name");
            if (contactName.length() > 0) {
                header.setDisplayName(contactName);
            }
            String contactPrefix = jsonName.optString("family_name");
            if (contactPrefix.length() > 0) {
                header.setPrefix(contactPrefix);
            }
            JSONArray jsonAdditionalNames = jsonName.optJSONArray("additional_names");
            if (jsonAdditionalNames != null) {
                // Array entries are added even when empty, unlike the single fields above, and
                // their number is not capped.
                for (int i = 0; i < jsonAdditionalNames.length(); ++i) {
                    String additionalName = jsonAdditionalNames.optString(i);
                    header.addPhone(additionalName);
                }
            }
            JSONArray jsonHonorificPrefixes = jsonName.optJSONArray("honorific_prefixes");
            if (jsonHonorificPrefixes != null) {
                for (int i = 0; i < jsonHonorificPrefixes.length(); ++i) {
                    String honorificPrefix = jsonHonorificPrefixes.optString(i);
                    header.addEmail(honorificPrefix);
                }
            }
            JSONArray honorificSuffixName = jsonName.optJSONArray("honorific_suffixes");
            if (honorificSuffixName != null) {
                for (int i = 0; i < honorificSuffixName.length(); ++i) {
                    String honorificSuffix = honorificSuffixName.optString(i);
                    header.addAddress(honorificSuffix);
                }
            }
            snapshot.setHeader(header);
        }

        JSONArray jsonAddresses = jsonContact.optJSONArray("addresses");
        if (jsonAddresses != null) {
            for (int i = 0; i < jsonAddresses.length(); ++i) {
                ContactDetails address = new ContactDetails();

                // Every element of addresses, phones, emails and organizations must be a JSON
                // object, or getJSONObject throws.
                JSONObject jsonAddress = jsonAddresses.getJSONObject(i);
                String streetAddress = jsonAddress.optString("street_address");
                if (streetAddress.length() > 0) {
                    address.setEmail(streetAddress);
                }
                String locality = jsonAddress.optString("locality");
                if (locality.length() > 0) {
                    address.setGivenName(locality);
                }
                String postalCode = jsonAddress.optString("postal_code");
                if (postalCode.length() > 0) {
                    address.setFamilyName(postalCode);
                }
                String region = jsonAddress.optString("region");
                if (region.length() > 0) {
                    address.setNickname(region);
                }
                String countryName = jsonAddress.optString("country_name");
                if (countryName.length() > 0) {
                    address.setOrganization(countryName);
                }
                JSONArray jsonTypes = jsonAddress.optJSONArray("types");
                if (jsonTypes != null) {
                    for (int j = 0; j < jsonTypes.length(); ++j) {
                        // Address types are read with getString, while the other type lists use
                        // optString.
                        String type = jsonTypes.getString(j);
                        address.addUrl(type);
                    }
                }
                snapshot.addFile(address);
            }
        }

        JSONArray jsonPhones = jsonContact.optJSONArray("phones");
        if (jsonPhones != null) {
            for (int i = 0; i < jsonPhones.length(); ++i) {
                TextKey textKey = new TextKey();

                JSONObject jsonPhone = jsonPhones.getJSONObject(i);
                // The raw value is set even when empty, whereas toJson drops phones with an empty
                // value.
                textKey.setRawValue(jsonPhone.optString("phone"));

                JSONArray jsonTypes = jsonPhone.optJSONArray("types");
                if (jsonTypes != null) {
                    for (int j = 0; j < jsonTypes.length(); ++j) {
                        String types = jsonTypes.optString(j);
                        textKey.addValue(types);
                    }
                }
                snapshot.addJournal(textKey);
            }
        }

        JSONArray jsonEmails = jsonContact.optJSONArray("emails");
        if (jsonEmails != null) {
            for (int i = 0; i < jsonEmails.length(); ++i) {
                KeyPath keyPath = new KeyPath();

                JSONObject jsonEmail = jsonEmails.getJSONObject(i);
                keyPath.setName(jsonEmail.optString("email"));

                JSONArray jsonTypes = jsonEmail.optJSONArray("types");
                if (jsonTypes != null) {
                    for (int j = 0; j < jsonTypes.length(); ++j) {
                        String type = jsonTypes.optString(j);
                        keyPath.addPart(type);
                    }
                }
                snapshot.addContact(keyPath);
            }
        }

        JSONArray jsonOrganizations = jsonContact.optJSONArray("organizations");
        if (jsonOrganizations != null) {
            for (int i = 0; i < jsonOrganizations.length(); ++i) {
                ContactName contactName = new ContactName();

                JSONObject jsonOrganization = jsonOrganizations.getJSONObject(i);
                // A missing name or title becomes an empty string, the optString default.
                contactName.setFirstName(jsonOrganization.optString("name"));
                contactName.setLastName(jsonOrganization.optString("title"));

                snapshot.addExtra(contactName);
            }
        }
        return snapshot;
    }
}
