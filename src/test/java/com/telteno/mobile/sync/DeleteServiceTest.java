package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteServiceTest {

    @Test
    public void runWithNothingMarkedPassesEveryPhaseAndStops() {
        DeleteService service = Robolectric.buildService(DeleteService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeleteState.STOPPED, DeleteService.state);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
