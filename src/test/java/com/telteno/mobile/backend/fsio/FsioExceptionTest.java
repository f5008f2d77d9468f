/*
 * Sends server error bodies through the same mapping a failed request uses and checks which
 * SyncErrorCode comes out: fixed codes map directly, code 104 is split by its detail and message,
 * and a body without a code fails.
 */
package com.telteno.mobile.backend.fsio;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorCode;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FsioExceptionTest {

    /** An error body as the server sends it, mapped the way a failed request reports it. */
    private static SyncErrorCode codeFor(String errorBody) throws JSONException {
        // The JSON goes through FsioCommand.buildError, is wrapped in an FsioException and only
        // then classified, so the whole chain is under test.
        return SyncError.errorCodeFor(new FsioException(FsioCommand.buildError(new JSONObject(errorBody))));
    }

    @Test
    public void mapsServerErrorCodes() throws Exception {
        assertEquals(SyncErrorCode.ERROR_TOKEN_AND_TICKET_NOT_MATCHING, codeFor("{\"code\":128}"));
        assertEquals(SyncErrorCode.ERROR_SYSTEM_TIME, codeFor("{\"code\":145,\"message\":\"clock\"}"));
        // A code with no mapping of its own falls back to the default.
        assertEquals(SyncErrorCode.ERROR_DEFAULT, codeFor("{\"code\":999}"));
    }

    @Test
    public void mapsCode104ByDetailAndMessage() throws Exception {
        // no detail or an expired token: fatal
        assertEquals(SyncErrorCode.ERROR_FATAL_AUTHENTICATION_ERROR, codeFor("{\"code\":104}"));
        assertEquals(SyncErrorCode.ERROR_FATAL_AUTHENTICATION_ERROR,
                codeFor("{\"code\":104,\"detail\":\"AUTH_INVALID.ONEID_TOKEN_EXPIRED\"}"));
        // revoked, told by the detail or by the message
        assertEquals(SyncErrorCode.ERROR_TOKEN_REVOKED, codeFor("{\"code\":104,\"detail\":\"oneid_token_revoked\"}"));
        // The detail here names nothing, so only the message text marks the token as revoked.
        assertEquals(SyncErrorCode.ERROR_TOKEN_REVOKED,
                codeFor("{\"code\":104,\"detail\":\"x\",\"message\":\"Token has been revoked by user\"}"));
        // Any other detail, with no revoking message, maps to a ticket mismatch rather than a
        // fatal authentication error.
        assertEquals(SyncErrorCode.ERROR_TOKEN_AND_TICKET_NOT_MATCHING, codeFor("{\"code\":104,\"detail\":\"x\"}"));
    }

    @Test(expected = JSONException.class)
    public void errorBodyWithoutCodeIsRejected() throws Exception {
        // The body is valid JSON, so the expected JSONException comes from the missing code field.
        codeFor("{\"message\":\"no code\"}");
    }
}
