/*
 * Exercises flight on a GPS model from start to finish. Commands given through FlightMaster.cmd()
 * are checked in the 'X'-framed packets that FHSDK records. GPS frames fed in through
 * deliverFlightData are checked on the flight screen, in the text the map view draws, and in
 * shared preferences. sent and last pick packets out by their type byte, and fly pushes a frame
 * and then runs the main looper so its effects can be seen. Each test opens the screen and calls
 * connect first, since frames that arrive before a connection's wifi info are dropped. Several
 * waits use real time because the send loops run on background threads.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.logan.flight.FlightConfig;
import com.talnoria.FlightMaster;
import com.talnoria.ICommand;
import com.talnoria.gps.LGFlyLineBean;
import com.torrelin.baselib.netty.ParseUtil;
import com.torrelin.baselib.utils.SPHelper;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GpsFlightTest extends DroneTestBase {

    @Test
    public void gpsCommandsReachTheDrone() throws Exception {
        openFlightScreen();
        connect(2);
        ICommand cmd = FlightMaster.cmd();
        cmd.setTakeOff();
        cmd.setSpeed(2);
        waitFor(1500);
        int takeoff = 0;
        for (byte[] p : sent(0x0B)) if ((p[11] & 0x10) != 0) takeoff++; // pulse bit 4: autoTakeoff
        // Take-off is a pulse: the bit must appear in a bounded number of packets within 1.5 s and
        // be clear again in the last packet.
        assertTrue("packets with autoTakeoff: " + takeoff, takeoff >= 5 && takeoff <= 25);
        assertEquals(0, last(0x0B)[11] & 0x10);
        assertEquals(2, last(0x0B)[14]);                                  // fastMode held

        cmd.setFollowGps(113.875, 22.5);
        FHSDK.sentData.clear();
        // Calling sendFollowData(true) twice must not start a second follow loop, which would
        // double the packet count checked below.
        cmd.sendFollowData(true);
        cmd.sendFollowData(true);                    // still one loop
        Thread.sleep(1000); // counted before idle(), which may take long on a slow machine
        cmd.sendFollowData(false);
        List<byte[]> follow = sent(0x0C);
        // One second of the follow loop should give 3 to 7 packets of type 0x0C.
        assertTrue("follow packets: " + follow.size(), follow.size() >= 3 && follow.size() <= 7);
        assertStopsSending(0x0C);
        // Bytes 3 to 10 of a follow packet hold longitude and then latitude as little-endian ints
        // in units of 1e-7 degree: 113.875 gives 1138750000, and 22.5 gives 225000000.
        ByteBuffer pos = ByteBuffer.wrap(follow.get(0), 3, 8).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1138750000, pos.getInt());
        assertEquals(225000000, pos.getInt());

        LGFlyLineBean line = new LGFlyLineBean();
        line.PointNum = 2;
        line.lon[1] = 113.5;
        // A waypoint route goes out once, as a single 0x04 packet whose byte 3 is the point count.
        cmd.sendPointFlightData(line);
        waitFor(300);
        assertEquals(1, sent(0x04).size());
        assertEquals(2, sent(0x04).get(0)[3]);

        // The 0x8A frame gives the drone's own settings; when only the height is changed, byte 6
        // of the settings packet must keep the 200 that the drone reported.
        fly(gpsFrame(0x8A, new byte[]{0, 100, 0, (byte) 200, 0, 3, 10, 0, 1}));
        cmd.setLimitHeight((short) 120);
        cmd.sendSettingData();
        waitFor(300);
        // A second call with the limit unchanged must not add a packet, so only one 0x0A packet is
        // recorded.
        cmd.sendSettingData();
        waitFor(300);
        List<byte[]> settings = sent(0x0A);
        assertEquals(1, settings.size());
        assertEquals(120, settings.get(0)[4]);             // Limhigh
        assertEquals((byte) 200, settings.get(0)[6]);      // Limdistance as the drone had it
    }

    @Test
    public void gpsTelemetryShowsOnFlightScreen() {
        openFlightScreen();
        connect(2);
        // Armed 2, flyMode 2, 9 satellites, fix 1 and battery 60 show as Following with battery
        // level 3; the left controller is hidden and a cancel action is offered.
        fly(plane(2, 2, 9, 1, 60));
        TextView gps = activity.findViewById(R.id.tv_gps);
        assertEquals("Following", ((TextView) activity.findViewById(R.id.tv_device_status)).getText().toString());
        assertEquals(3, ((ImageView) activity.findViewById(R.id.iv_battery_percentage)).getDrawable().getLevel());
        assertEquals("9", gps.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.left_controller).getVisibility());
        assertTrue(activity.findViewById(R.id.tv_cancel_action).isShown());
        // With 5 satellites and no fix, the count is drawn in the colorRemainedBattery colour.
        fly(plane(2, 2, 5, 0, 60));
        assertEquals("5", gps.getText().toString());
        assertEquals(activity.getColor(R.color.colorRemainedBattery), gps.getCurrentTextColor());

        fly(gpsFrame(0x8C, position(113.875, 22.5, 113.5, 22.25)));
        // A second 0x8C frame with a zero UAV position must not wipe the UAV coordinates already
        // drawn on the map.
        fly(gpsFrame(0x8C, position(0, 0, 113.5, 22.25)));
        List<String> map = mapTexts();
        // The map prints latitude before longitude, with six decimals.
        assertTrue(map.toString(), map.contains("UAV: 22.500000, 113.875000"));
        assertTrue(map.toString(), map.contains("Home: 22.250000, 113.500000"));

        // Two 0x8E frames together fill in the product class, flight controller serial and
        // version, and remote controller serial in the kernel_sp preferences.
        fly(gpsFrame(0x8E, new byte[]{3, 1, 2, 3, 0x40, (byte) 0xE2, 1, 0, (byte) 0xF1, (byte) 0xFB, 9, 0}));
        fly(gpsFrame(0x8E, new byte[]{4, 9, 9, 9, 1, 0, 0, 0, 2, 0, 0, 0}));
        assertEquals("3", saved().getString("product_class", null));
        assertEquals("123456", saved().getString("flight_controller_sn", null));
        assertEquals("1.2.3", saved().getString("flight_cur_version", null));
        assertEquals("654321", saved().getString("remote_controller_sn", null));

        // flyMode 4 followed by 0, with a 300 ms wait between them, marks the point flight as
        // finished and leaves flightFlyTime at 300 or more.
        fly(plane(2, 4, 9, 1, 60));
        waitFor(300);
        fly(plane(2, 0, 9, 1, 60));
        assertTrue(FlightConfig.isPointFlyFinished);
        assertTrue("flight time " + FlightConfig.flightFlyTime, FlightConfig.flightFlyTime >= 300);
    }

    @Test
    public void followMeSendsPhonePositionWhileDroneFollows() throws Exception {
        SPHelper.getInstance().setNoGpsFlightType(false); // the last drone flown had GPS
        openFlightScreen();
        // On model type 6 the phone position is set directly in FlightConfig before follow-me is
        // chosen.
        connect(6);
        FlightConfig.gpsLng = 2.2945;
        FlightConfig.gpsLat = 48.8584;
        fly(plane(2, 0, 11, 1, 60));
        activity.findViewById(R.id.btn_intelligent).performClick();
        activity.findViewById(R.id.btn_follow_me).performClick();
        // Choosing follow-me only pulses bit 6 in the control packets; no 0x0C position packets go
        // out until the drone reports flyMode 2.
        waitFor(300);
        int pulses = 0;
        for (byte[] p : sent(0x0B)) if ((p[11] & 0x40) != 0) pulses++;  // pulse bit 6: followMe
        assertTrue("followMe pulses: " + pulses, pulses > 0);
        assertEquals(0, sent(0x0C).size());

        fly(plane(2, 2, 11, 1, 60));
        // One second in flyMode 2 should give 3 to 7 follow packets, the same as with
        // sendFollowData.
        Thread.sleep(1000);
        fly(plane(2, 2, 11, 1, 60));
        List<byte[]> follow = sent(0x0C);
        assertTrue("follow packets: " + follow.size(), follow.size() >= 3 && follow.size() <= 7);
        ByteBuffer pos = ByteBuffer.wrap(follow.get(0), 3, 8).order(ByteOrder.LITTLE_ENDIAN);
        // 2.2945 and 48.8584 scaled by 1e7 give 22945000 and 488584000.
        assertEquals(22945000, pos.getInt());
        assertEquals(488584000, pos.getInt());

        // Leaving flyMode 2 stops the follow packets, and returning to 2 starts them again.
        fly(plane(2, 0, 11, 1, 60));
        assertStopsSending(0x0C);
        fly(plane(2, 2, 11, 1, 60));
        waitFor(300);
        assertTrue(sent(0x0C).size() > follow.size());
        // Disconnect stops the follow loop even though the last frame said flyMode 2.
        FHSDK.deliverNotify(2016, null);
        idle();
        assertStopsSending(0x0C);
    }

    @Test
    public void waypointRoutePickedOnMapGoesOutBeforeTheFlight() throws Exception {
        SPHelper.getInstance().setNoGpsFlightType(false);
        openFlightScreen();
        connect(6);
        fly(plane(2, 0, 11, 1, 60));
        // Sets the UAV and home positions; home becomes the centre of the map where points are
        // picked.
        fly(gpsFrame(0x8C, position(2.2945, 48.8584, 2.2940, 48.8580)));
        activity.findViewById(R.id.btn_map_switch).performClick();
        View go = activity.findViewById(R.id.btn_map_go);
        // A go press before waypoint mode is chosen must send no route, as the zero count below
        // shows.
        go.performClick();
        activity.findViewById(R.id.btn_map_switch).performClick();
        // SMART -> Waypoints only opens the map, where the route is picked.
        activity.findViewById(R.id.btn_intelligent).performClick();
        activity.findViewById(R.id.btn_waypoint).performClick();
        waitFor(300);
        // Choosing waypoints leaves the go button on screen but sends nothing until points are
        // picked.
        assertTrue(go.isShown());
        assertEquals(0, sent(0x04).size());
        assertEquals(0, pointFlyPulses());

        View map = ((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0);
        // Taps at 70%/30% and 30%/60% of the map place points north-east and south-west of its
        // centre, labelled 1 and 2.
        tap(map, 0.7f, 0.3f);
        tap(map, 0.3f, 0.6f);
        assertTrue(mapTexts().toString(), mapTexts().containsAll(Arrays.asList("1", "2")));
        go.performClick();
        waitFor(300);
        List<byte[]> route = sent(0x04);
        assertEquals(1, route.size());
        assertEquals(2, route.get(0)[3]);                   // PointNum
        // Each point is two little-endian ints from byte 4 on, longitude then latitude, in units
        // of 1e-7 degree.
        ByteBuffer points = ByteBuffer.wrap(route.get(0), 4, 16).order(ByteOrder.LITTLE_ENDIAN);
        double lon1 = points.getInt() / 1e7, lat1 = points.getInt() / 1e7, lon2 = points.getInt() / 1e7, lat2 = points.getInt() / 1e7;
        // North-east, then south-west of home (the map's centre), within the ~100 m the map shows.
        assertTrue(lon1 > 2.2940 && lon1 < 2.2955 && lat1 > 48.8580 && lat1 < 48.8589);
        assertTrue(lon2 < 2.2940 && lon2 > 2.2925 && lat2 < 48.8580 && lat2 > 48.8571);
        waitFor(300);
        // Sending the route is followed by pointFly pulses in the control packets.
        assertTrue(pointFlyPulses() > 0);

        // While flyMode 4 is reported the go button reads Cancel; returning to 0 clears the route
        // labels from the map.
        fly(plane(2, 4, 11, 1, 60));
        assertEquals("Cancel", ((TextView) go).getText().toString());
        fly(plane(2, 0, 11, 1, 60));
        assertFalse(mapTexts().contains("1"));
    }

    @Test
    public void settingsGoOutOnlyOverLiveLinkAndInitOncePerConnection() {
        openFlightScreen();
        connect(2);
        FlightMaster.cmd().setLimitHeight((short) 120);
        FlightMaster.cmd().sendSettingData();
        waitFor(300);
        assertEquals(0, sent(0x0A).size());     // no frame from the flight controller yet
        fly(plane(0, 0, 9, 1, 60));
        fly(plane(0, 0, 9, 1, 60));
        assertEquals(1, sent(0x0A).size());     // initSettingData on the first plane frame only
        assertEquals(0, sent(0x0A).get(0)[4]);  // staged height reset
        // After a reconnect, the first plane frame sends the settings again, so the count rises to
        // 2.
        FHSDK.deliverNotify(2016, null);
        connect(2);
        fly(plane(0, 0, 9, 1, 60));
        assertEquals(2, sent(0x0A).size());
    }

    @Test
    public void framesCountOnlyWhenWholeValidAndAfterWifiInfo() {
        openFlightScreen();
        connect(2);
        // Disconnect and then a connect notification with no wifi info yet: the plane frame sent
        // now must be ignored.
        FHSDK.deliverNotify(2016, null);
        FHSDK.deliverNotify(2025, null);
        fly(plane(2, 2, 9, 1, 60));                 // before the wifi info of this connection
        connect(2);
        byte[] bad = plane(2, 2, 9, 1, 60);
        // A wrong checksum drops the frame, so event 127 stays at zero.
        bad[bad.length - 1]++;
        fly(bad);
        assertEquals(0, count(127));
        byte[] frame = plane(2, 2, 9, 1, 60);
        // A frame split across two deliveries is joined and counted once as event 127.
        fly(Arrays.copyOf(frame, 10));
        fly(Arrays.copyOfRange(frame, 10, frame.length));
        assertEquals(1, count(127));
        assertEquals("Following", ((TextView) activity.findViewById(R.id.tv_device_status)).getText().toString());
        // A stray 'X' whose length byte is 0x80 or more is no frame; the frame after it counts.
        fly(ParseUtil.concatAll(new byte[]{'X', 1, (byte) 0x90, 0, 0}, frame));
        assertEquals(2, count(127));
        // An empty 0x8B frame alone cannot be decoded; it must not hold up the frames after it.
        fly(gpsFrame(0x8B, new byte[0]));
        fly(frame);
        fly(frame);
        assertTrue(count(127) > 2);

        fly(gpsFrame(0x8E, new byte[12]));            // plane1 0: not known yet
        assertEquals(0, count(152));
        FHSDK.deliverNotify(2016, null);
        connect(2);
        // After a fresh connection, a 0x8E frame with a non-zero first byte is accepted, and its
        // version is stored as 2.0.1.
        fly(gpsFrame(0x8E, new byte[]{5, 2, 0, 1, 7, 0, 0, 0, 8, 0, 0, 0}));
        assertEquals("2.0.1", saved().getString("flight_cur_version", null));
    }

    private static void fly(byte[] frame) {
        // Runs the main looper after each frame so that UI updates and events caused by it are in
        // place before asserting.
        FHSDK.deliverFlightData(frame);
        idle();
    }

    /** A 0x8B frame. */
    private static byte[] plane(int armed, int flyMode, int gpsNum, int gpsFine, int batVal) {
        // Payload layout used here: byte 0 armed, 1 flyMode, 6 battery, 9 satellite count and 10
        // fix flag; every other byte stays zero.
        byte[] p = new byte[18];
        p[0] = (byte) armed;
        p[1] = (byte) flyMode;
        p[6] = (byte) batVal;
        p[9] = (byte) gpsNum;
        p[10] = (byte) gpsFine;
        return gpsFrame(0x8B, p);
    }

    /** A 0x8C payload: the UAV and home positions. */
    private static byte[] position(double lon, double lat, double homeLon, double homeLat) {
        // Four little-endian ints, each a coordinate times 1e7 and rounded: UAV longitude and
        // latitude, then home longitude and latitude.
        ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        return b.putInt((int) Math.round(lon * 1e7)).putInt((int) Math.round(lat * 1e7))
                .putInt((int) Math.round(homeLon * 1e7)).putInt((int) Math.round(homeLat * 1e7)).array();
    }

    private static int pointFlyPulses() {
        int n = 0;
        for (byte[] p : sent(0x0B)) if ((p[11] & 0x80) != 0) n++;  // pulse bit 7: pointFly
        return n;
    }

    private static void assertStopsSending(int type) {
        // The first wait lets a loop that is stopping send its last packet; the count must then
        // stay the same for 500 ms.
        waitFor(300);
        int stopped = sent(type).size();
        waitFor(500);
        assertEquals(stopped, sent(type).size());
    }

    /** A tap at the given fractions of the view's width and height. */
    private static void tap(View v, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a down and an up at the same point, with the fractions scaled to the view's
            // current size.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * v.getWidth(), y * v.getHeight(), 0));
        }
        idle();
    }

    private static List<byte[]> sent(int type) {
        List<byte[]> out = new ArrayList<>();
        synchronized (FHSDK.sentData) {
            // Matches on 'X' and the type byte, and copies under the list's lock because the send
            // loops add packets from other threads.
            for (byte[] p : FHSDK.sentData) if (p[0] == 'X' && p[1] == (byte) type) out.add(p);
        }
        return out;
    }

    private static byte[] last(int type) {
        List<byte[]> all = sent(type);
        // Throws if no packet of that type was sent.
        return all.get(all.size() - 1);
    }

    /** The text lines the map view draws. */
    private List<String> mapTexts() {
        List<String> texts = new ArrayList<>();
        View map = ((ViewGroup) activity.findViewById(R.id.map_container)).getChildAt(0);
        // The Canvas override only collects each drawText string and draws nothing, so the tiny
        // bitmap size does not matter.
        map.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
