/*
 * Checks that OperatorLoginCallback refuses a sign-in whose user id differs from the one stored in
 * ClientPreferences. The stored id must stay, the login email must be cleared, and the last
 * broadcast must be an error broadcast whose SyncError class is login failed.
 */
package com.telteno.mobile.sync.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OperatorLoginCallbackTest {

    @Test
    public void anotherUserThanTheInstalledOneIsRefused() {
        ClientPreferences.setUuid("user-1");
        ClientPreferences.setLoginEmail("a@example.org");

        // the activity is only reached on success
        new OperatorLoginCallback(null).onUsers("user-2", 0L, "b@example.org", "op-2", "cat");

        assertEquals("user-1", ClientPreferences.getUuid());
        assertEquals("", ClientPreferences.getLoginEmail()); // logged out
        // The shadow application records every broadcast sent, so the refusal's error is expected
        // to be the most recent one; an empty list would make sent.get throw.
        final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        final Intent last = sent.get(sent.size() - 1);
        assertEquals("com.telteno.mobile.sync.ERROR_BROADCAST", last.getAction());
        assertEquals(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, new SyncError(last).getErrorClass());
    }
}
