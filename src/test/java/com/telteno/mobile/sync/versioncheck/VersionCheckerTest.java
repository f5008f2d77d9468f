/*
 * Feeds VersionChecker a ready ListDataRequest reply through onRequestDone right after
 * checkVersion, then reads the boolean its listener received. The policy gives each client a
 * minimum version and blocked versions. Only the "Sync Android" entry can apply here, since the
 * "Other" minimum of 9.0 would refuse 2.10. A reply that failed on the network lets the check
 * pass.
 */
package com.telteno.mobile.sync.versioncheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telteno.mobile.backend.fsio.ListDataRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestState;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The version gate: VersionChecker against the client_versions.json reply as ListDataRequest parses it. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    /** A parsed 200 reply of the version list. */
    private static final class PolicyReply extends ListDataRequest {
        /**
         * Builds a completed reply with no network: the JSON is written into requestBody before
         * parseResponse(null) runs, and the state is then set to COMPLETED by hand.
         */
        PolicyReply(String json) throws Exception {
            super("op", "files/client_versions.json");
            requestBody.write(json.getBytes("UTF-8"));
            parseResponse(null);
            state = RequestState.COMPLETED;
        }
    }

    private final List<Boolean> results = new ArrayList<Boolean>();

    /**
     * Uses a new checker on each call, and its listener appends to the shared results list. The
     * last element is returned, so a listener that was never called would make get throw.
     */
    private boolean check(String version, BackendRequest reply) {
        final VersionChecker checker = new VersionChecker(null, new VersionCheckListener() {
            @Override
            public void onVersionCheckComplete(boolean status) {
                results.add(status);
            }
        }, "op");
        checker.checkVersion(version);
        checker.onRequestDone(reply);
        return results.get(results.size() - 1);
    }

    @Test
    public void blockedVersionsAreRefusedAndPartsCompareAsNumbers() throws Exception {
        final String policy = "[{\"client\":\"Other\",\"minimum_version\":\"9.0\"},"
                + "{\"client\":\"Sync Android\",\"minimum_version\":\"2.9\",\"blocked_versions\":[\"2.10.1\"]}]";
        assertFalse(check("2.10.1", new PolicyReply(policy)));
        // parts compare as numbers: 2.10 is newer than 2.9, and not the blocked 2.10.1
        assertTrue(check("2.10", new PolicyReply(policy)));
        assertTrue(ClientPreferences.getVersionLatestChecked() > 0);
    }

    @Test
    public void aCheckThatCannotCompleteAllowsUse() {
        final ListDataRequest reply = new ListDataRequest("op", "files/client_versions.json");
        reply.failOnNetwork();
        assertTrue(check("1.0", reply));
    }
}
