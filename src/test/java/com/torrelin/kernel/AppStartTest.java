/*
 * Checks that launching the app through AppStart with no drone attached lands on KernelActivity,
 * shows the not-connected status, and never asks the SDK to start video playback.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.fh.lib.FHSDK;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends DroneTestBase {

    @Test
    public void launcherOpensFlightScreenOffline() throws Exception {
        ActivityController<? extends Activity> launched = AppStart.launch();
        try {
            Activity started = launched.get();
            idle();
            assertEquals(KernelActivity.class, started.getClass());
            assertEquals("Aircraft not connected", ((TextView) started.findViewById(R.id.tv_device_status)).getText().toString());
            assertFalse(FHSDK.requests.contains(FHSDK.REQ_START_PLAY));
        } finally {
            // Tearing the launched activity down in finally runs even when an assertion fails, so
            // it does not stay alive into later tests.
            launched.pause().stop().destroy();
        }
    }
}
