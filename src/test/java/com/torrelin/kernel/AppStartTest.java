package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.fh.lib.FHSDK;

import org.junit.Test;

public class AppStartTest extends DroneTestBase {

    @Test
    public void launcherOpensFlightScreenOffline() throws Exception {
        Activity started = AppStart.launch();
        idle();
        assertEquals(KernelActivity.class, started.getClass());
        assertEquals("Aircraft not connected", ((TextView) started.findViewById(R.id.tv_device_status)).getText().toString());
        assertFalse(FHSDK.requests.contains(FHSDK.REQ_START_PLAY));
        started.finish();
    }
}
