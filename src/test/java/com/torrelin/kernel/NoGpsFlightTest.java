/*
 * Covers no-GPS models, whose control packets and telemetry use the 25-byte 0x66 frame with a
 * checksum over bytes 1 to 23. Commands are checked by sampling the newest sent packet after a
 * real-time sleep. Telemetry frames built by frame are fed through deliverFlightData to check the
 * top bar, the stored device info and behaviour on reconnect. The flags named at the top are bits
 * of payload bytes 1 (status) and 2 (modes).
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;

import org.junit.Test;

import java.util.Arrays;

public class NoGpsFlightTest extends DroneTestBase {
    private static final int FLYING = 0x80, LOW_POWER = 0x20, CTRL_LINK = 0x04, NO_HEAD = 1;

    @Test
    public void commandsChangeTheNextControlPackets() {
        openFlightScreen();
        connect(1);
        // The four stick values go out as little-endian 16-bit words in bytes 1 to 8 of the next
        // control packet.
        FlightMaster.cmd().setRocker(300, 700, 0, 500);
        byte[] p = packetAfter(200);
        assertEquals(0x66, p[0]);
        assertEquals(p[24], LG_DATA.getCheckCode(p, 1, 23));
        assertEquals(Arrays.asList(300, 700, 0, 500), Arrays.asList(u16(p, 1), u16(p, 3), u16(p, 5), u16(p, 7)));
        // Land is a timed flag: bit 2 of byte 9 is set at 300 and 400 ms and clear again by 800
        // ms.
        FlightMaster.cmd().setLand();
        assertEquals(4, packetAfter(300)[9] & 4);
        assertEquals(4, packetAfter(400)[9] & 4);
        assertEquals(0, packetAfter(800)[9] & 4);
        FlightMaster.cmd().setRocker(500, 500, 0, 500);
    }

    @Test
    public void telemetryFramesReachTheTopBarEveryTenth() {
        openFlightScreen();
        connect(1);
        byte[] frame = frame(75, FLYING, NO_HEAD);
        // Eight good frames, one with a flipped checksum bit and one split in two give nine
        // accepted frames; event 121 counts each of them, but the top bar waits for the tenth.
        for (int i = 0; i < 8; i++) FHSDK.deliverFlightData(frame);
        byte[] bad = frame.clone();
        bad[24] ^= 1;
        FHSDK.deliverFlightData(bad);
        FHSDK.deliverFlightData(Arrays.copyOf(frame, 10));
        FHSDK.deliverFlightData(Arrays.copyOfRange(frame, 10, 25));
        idle();
        assertEquals(9, count(121));
        assertEquals("Aircraft not connected", text(R.id.tv_device_status));
        // Event 152 fires once for the connection, and the serial, version and maker from its
        // first frame are saved.
        assertEquals(1, count(152));
        assertEquals("SN123", saved().getString("flight_controller_sn", null));
        assertEquals("1.2.3", saved().getString("flight_cur_version", null));
        assertEquals("7", saved().getString("product_class", null));

        FHSDK.deliverFlightData(frame);
        idle();
        assertEquals(10, count(121));
        assertEquals(1, count(152));
        // On the tenth frame, FLYING shows Flying, 7.5 V gives battery level 4, speed 1 shows the
        // slow icon and NO_HEAD the headless icon.
        assertEquals("Flying", text(R.id.tv_device_status));
        assertEquals(4, level(R.id.iv_battery_percentage));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_low_power).getVisibility());
        assertEquals(R.mipmap.icon_top_slow, resId(R.id.iv_speed_mode));
        assertEquals(R.mipmap.icon_top_headless_mode, resId(R.id.iv_head_mode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_lock_up).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emergency_stop_view).getVisibility());
    }

    @Test
    public void lowPowerControllerLinkAndReconnectRules() {
        openFlightScreen();
        FHSDK.deliverNotify(2025, null);
        idle();
        // Frames that arrive before the wifi info of this connection are dropped.
        FHSDK.deliverFlightData(frame(75, 0, 0));   // before the wifi info: dropped
        idle();
        assertEquals(0, count(121));

        connect(1);
        for (int i = 0; i < 10; i++) FHSDK.deliverFlightData(frame(75, FLYING | LOW_POWER | CTRL_LINK, 0));
        idle();
        assertEquals("Flying", text(R.id.tv_device_status));
        // LOW_POWER forces battery level 1 and the low-power tip even at 7.5 V; with CTRL_LINK
        // set, the emergency stop is hidden.
        assertEquals(1, level(R.id.iv_battery_percentage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_low_power).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emergency_stop_view).getVisibility());
        assertEquals(R.mipmap.icon_top_head_mode, resId(R.id.iv_head_mode));

        FHSDK.deliverNotify(2016, null);
        // The reconnect must restart the send loop that disconnect stopped, and the first frame of
        // the new connection is saved again.
        waitFor(200);
        connect(1);
        FHSDK.sentData.clear();
        waitFor(300);
        assertNotEquals(0, FHSDK.sentData.size());   // the send loop runs again
        for (int i = 0; i < 10; i++) FHSDK.deliverFlightData(frame(40, 0, 0));
        idle();
        assertEquals(2, count(152));   // first frame of the new connection saved again
        assertEquals("Connected", text(R.id.tv_device_status));
        // 4.0 V with no status bits gives Connected and battery level 2.
        assertEquals(2, level(R.id.iv_battery_percentage));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_low_power).getVisibility());
    }

    /** Voltage in tenths, status byte 2 and 3, speed 1, version 123, maker 7, SN "SN123". */
    private static byte[] frame(int voltage, int status, int modes) {
        // Each payload index is one less than its frame index, because noGpsFrame puts 0x66 first.
        byte[] payload = new byte[23];
        payload[0] = (byte) voltage;
        payload[1] = (byte) status;
        payload[2] = (byte) modes;
        payload[3] = 1;
        payload[8] = 123;
        payload[10] = 7;
        System.arraycopy("SN123".getBytes(), 0, payload, 11, 5);
        return noGpsFrame(payload);
    }

    /** The latest control packet after ms; no idle(), so main-thread work cannot stretch the time. */
    private static byte[] packetAfter(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        synchronized (FHSDK.sentData) {
            // Takes the newest packet under the list's lock; the list must not be empty.
            return FHSDK.sentData.get(FHSDK.sentData.size() - 1);
        }
    }

    private static int u16(byte[] p, int at) {
        // Reads an unsigned little-endian 16-bit value.
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int level(int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
    }

    private int resId(int id) {
        // Robolectric records which resource a drawable was created from, which lets the icon be
        // checked by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
