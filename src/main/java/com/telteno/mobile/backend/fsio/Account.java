/*
 * Turns the account JSON returned by the service into a TransferStats record, and writes the
 * customer id, license id, subscription type and account category into ClientPreferences along the
 * way. The "usage_excluding_history" and "subscription_info" objects are required. getJSONObject
 * and getLong throw JSONException if either object, any usage number or the quota is missing. The
 * string fields fall back to empty through optString.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.sync.util.ClientPreferences;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Account
{
    private final TransferStats info = new TransferStats();

    public Account(JSONObject json, long serverTime) throws ParseException, JSONException
    {
        final JSONObject usage = json.getJSONObject("usage_excluding_history");
        final long startTime = usage.getLong("trash");

        info.setStartedAt(startTime);
        // The value stored with setBytesDone is the sum of "trash" and "total", so trash 200 and
        // total 1800 give 2000; "trash" alone goes to setStartedAt.
        info.setBytesDone(startTime +
            usage.getLong("total"));
        info.setLastUpdate(usage.getLong("videos"));
        info.setSpeed(usage.getLong("documents"));
        info.setRetryCount(usage.getLong("images"));
        info.setEtaMs(usage.getLong("audio"));

        final JSONObject info2 = json.getJSONObject("subscription_info");

        info.setTotalBytes(info2.getLong("quota"));

        final String subscriptionEndDateStr = info2.optString("subscription_end_date");
        // An absent or empty end date leaves the modified date unset, so only a non-empty string
        // reaches the ISO parser.
        if (subscriptionEndDateStr.length() > 0) {
            info.setModifiedDate(DateUtils.parseIsoDate(subscriptionEndDateStr));
        }

        info.setAttempts(serverTime);

        final String customerId = info2.optString("customer_id");
        ClientPreferences.setCustomerId(customerId);
        info.setRemotePath(customerId);

        String licenseId = info2.optString("license_id");
        // "keycode" is used only when "license_id" is absent or empty; if both are missing, the
        // empty string is stored in both places.
        if (licenseId.length() == 0) {
            licenseId = info2.optString("keycode");
        }
        ClientPreferences.setLicenseId(licenseId);
        info.setMimeType(licenseId);

        String subscriptionType = info2.optString("subscription_type");
        ClientPreferences.setSubscriptionType(subscriptionType);
        info.setLocalPath(subscriptionType);

        String accountCategory = info2.optString("account_category");
        ClientPreferences.setAccountCategory(accountCategory);
        info.setTitle(accountCategory);
    }

    public final TransferStats getInfo()
    {
        return info;
    }
}
