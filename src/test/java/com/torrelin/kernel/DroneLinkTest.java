/*
 * Drives the wifi link through FHSDK notifications and checks what the flight screen, the recorded
 * requests and the sent packets show at each step. The connect notification (2025) starts a
 * wifi-info poll that keeps going until a full 33-byte info frame arrives. The model type in that
 * frame picks the flight type and starts the GPS control send loop, and disconnect (2016) resets
 * the screen and stops the loop. The signal icon level depends on resolution and updates at most
 * once a second, and the debug panel echoes link state and packet bytes.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.talnoria.FlightMaster;
import com.torrelin.baselib.enums.FlightType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class DroneLinkTest extends DroneTestBase {

    @Test
    public void connectPollsWifiInfoStartsGpsLoopAndDisconnectResets() {
        openFlightScreen();
        FHSDK.requests.clear();
        FHSDK.deliverNotify(2025, null);
        idle();
        // Exactly one event 98 follows the connect notification, and the TF status and TF space
        // requests go out with it.
        assertEquals(1, count(98));
        assertTrue(FHSDK.requests.contains(FHSDK.REQ_TF_STATUS) && FHSDK.requests.contains(FHSDK.REQ_TF_SPACE));
        // The wifi-info poll runs on a background thread, so real time must pass; 2.5 s is
        // expected to give at least two polls.
        waitFor(2500);
        assertTrue(polls() >= 2);
        FHSDK.deliverNotify(2027, new byte[20]);   // too short: ignored, polling goes on
        idle();
        int before = polls();
        waitFor(1500);
        assertEquals(0, count(138));
        assertTrue(polls() > before);

        // Model type 2 selects GPS flight at 720p, and both choices are stored in shared
        // preferences (no_gps_flight_type false, flight_resolve_720p true).
        connect(2);
        assertEquals(1, count(138));
        assertEquals(FlightType.FLIGHT_GPS, FlightMaster.flightType);
        assertFalse(saved().getBoolean("no_gps_flight_type", true));
        assertTrue(saved().getBoolean("flight_resolve_720p", false));
        waitFor(300);
        before = polls();
        int sent = FHSDK.sentData.size();
        sleep(1000);   // no idle(): the main thread's work must not stretch the count
        int packets = FHSDK.sentData.size() - sent;
        // The wide 8 to 30 range tolerates timing jitter on a loaded machine rather than pinning
        // one exact send rate.
        assertTrue("GPS control packets in 1 s: " + packets, packets >= 8 && packets <= 30);
        byte[] last = sent().get(sent().size() - 1);
        // GPS control packets start with 'X' and the type byte 0x0B.
        assertTrue(last[0] == 'X' && last[1] == 0x0B);
        waitFor(500);
        // No new polls after the full info frame shows that the poll loop has ended.
        assertEquals(before, polls());

        FHSDK.deliverNotify(2026, new byte[]{90});
        idle();
        // Signal 90 gives level 3 at 720p, while the same value reaches level 4 at 1080p in the
        // throttle test below.
        assertEquals(3, ((ImageView) activity.findViewById(R.id.iv_signal_hd)).getDrawable().getLevel());

        FHSDK.deliverNotify(2016, null);
        idle();
        assertEquals(1, count(99));
        assertEquals("Aircraft not connected", text(R.id.tv_device_status));
        // Disconnect puts the signal icon back to level 0.
        assertEquals(0, ((ImageView) activity.findViewById(R.id.iv_signal_hd)).getDrawable().getLevel());
        waitFor(200);
        // The 200 ms wait lets a send that is already under way finish before clearing; anything
        // recorded in the next 300 ms would mean the loop still runs.
        FHSDK.sentData.clear();
        waitFor(300);
        assertTrue(FHSDK.sentData.isEmpty());
    }

    @Test
    public void debugPanelShowsSignalStatusAndBytes() {
        openFlightScreen();
        connect(2);
        assertTrue(text(R.id.tv_wifi_connect_status).endsWith("true"));
        waitFor(1100);   // event 97 is sent at most once a second
        FHSDK.deliverNotify(2026, new byte[]{77});
        idle();
        assertTrue(text(R.id.tv_wifi_signal).endsWith(":77"));
        // The hex 58 0B is 'X' followed by the GPS control type.
        assertTrue(waitText(R.id.tv_send_data, "58 0B 0C"));
        FHSDK.deliverFlightData(gpsFrame(0x83, new byte[]{1}));
        idle();
        // The received frame is shown in hex: 'X', type 83, length 01, payload 01, then checksum
        // 83.
        assertTrue(text(R.id.tv_rev_data).contains("58 83 01 01 83"));

        FHSDK.deliverNotify(2016, null);
        idle();
        assertTrue(text(R.id.tv_wifi_connect_status).endsWith("false"));
        assertTrue(text(R.id.tv_wifi_signal).endsWith(":--"));
    }

    @Test
    public void signalLevelFollowsResolutionAndIsThrottled() {
        openFlightScreen();
        connect(3);   // no GPS, 1080p: steps 25/35/45/55
        waitFor(1100);   // event 97 is sent at most once a second
        FHSDK.deliverNotify(2026, new byte[]{50});
        idle();
        ImageView signal = activity.findViewById(R.id.iv_signal_hd);
        // 50 clears the 45 step at 1080p but not the 55 step, which gives level 3.
        assertEquals(3, signal.getDrawable().getLevel());
        FHSDK.deliverNotify(2026, new byte[]{90});
        idle();
        // The second report within the same second is dropped: there is still only one event 97,
        // and the level stays at 3.
        assertEquals(1, count(97));
        assertEquals(3, signal.getDrawable().getLevel());
        waitFor(1100);
        FHSDK.deliverNotify(2026, new byte[]{90});
        idle();
        // Once a second has passed, 90 is past the top step of 55, which gives level 4.
        assertEquals(4, signal.getDrawable().getLevel());
    }

    private static int polls() {
        // Counts over a copy, so the tally comes from one snapshot while the poll thread may still
        // be adding requests.
        return Collections.frequency(new ArrayList<>(FHSDK.requests), FHSDK.REQ_WIFI_INFO);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static ArrayList<byte[]> sent() {
        // Copies under the list's lock because the send loop appends to it from another thread.
        synchronized (FHSDK.sentData) {
            return new ArrayList<>(FHSDK.sentData);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The debug log view resets itself past 200 characters, so look at it a few times. */
    private boolean waitText(int id, String part) {
        // Forty tries at 50 ms give the text up to about 2 s to show the part.
        for (int i = 0; i < 40; i++) {
            waitFor(50);
            if (text(id).contains(part)) return true;
        }
        return false;
    }
}
