/*
 * Checks the flight screen's panels: settings, camera settings, intelligent mode, on-screen
 * sticks, the map switch, the first-run guide and the low-battery toast. click and settle move the
 * main looper 500 ms forward so slide animations finish before visibility is read. shown treats a
 * view that is not yet inflated as hidden. Drone state comes from frames fed through FHSDK after
 * connect, and settings that were sent are read back from the recorded packets.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.torrelin.baselib.utils.SPHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PanelsTest extends DroneTestBase {

    private boolean shown(int id) {
        View v = activity.findViewById(id);
        // Null covers views still inside a ViewStub; isShown also needs every parent to be
        // visible.
        return v != null && v.isShown();
    }

    /** Clicks the view and lets the panels' slide animations end. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static void settle() {
        // Advances the paused main looper's clock by 500 ms so that posted animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void panelsOpenAndCloseFromTheirControls() {
        SPHelper.getInstance().setNoGpsFlightType(false); // the last drone flown had GPS
        openFlightScreen();
        connect(4);
        // A one-element array lets the lambda hand out the grid view once the stub inflates it.
        View[] grid = new View[1];
        ((ViewStub) activity.findViewById(R.id.stub_grid_line)).setOnInflateListener((s, v) -> grid[0] = v);
        // Settings: the gear opens them with the drone's values; a changed limit goes out on close.
        FHSDK.deliverFlightData(gpsFrame(0x8A, new byte[]{0, 30, 0, 100, 0, 3, 20, 0, 0}));
        idle();
        click(R.id.iv_system_set);
        assertTrue(shown(R.id.btn_setting_close));
        assertFalse(shown(R.id.top_controller) || shown(R.id.left_controller));
        SeekBar height = activity.findViewById(R.id.sb_limit_height);
        assertEquals(20, height.getProgress());
        // A DPAD right key press moves the seek bar one step, a change that should be sent when
        // the panel closes.
        height.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Clears the recorded packets so that the search below only finds packets sent after the
        // change.
        FHSDK.sentData.clear();
        click(R.id.btn_setting_close);
        waitFor(1000); // the commander sends on its own thread
        assertTrue(shown(R.id.top_controller) && shown(R.id.left_controller) && !shown(R.id.btn_setting_close));
        byte[] settings = null;
        // Keeps the last 0x0A packet found.
        for (byte[] d : FHSDK.sentData) if (d[0] == 'X' && d[1] == 0x0A) settings = d;
        assertNotNull("no 0x0A settings packet", settings);
        // Bytes 4 and 5 form a little-endian height that must equal the bar's progress plus 10.
        assertEquals(height.getProgress() + 10, (settings[4] & 0xFF) | settings[5] << 8);
        // Camera settings hide the top and left panels until closed; gesture icon and grid lines.
        click(R.id.btn_camera_set);
        assertFalse(shown(R.id.top_controller) || shown(R.id.left_controller));
        // Grid lines are switched on here and stay on after the panel closes.
        click(R.id.sw_grid_line);
        click(R.id.btn_camera_set_close);
        assertTrue(shown(R.id.top_controller) && shown(R.id.left_controller) && grid[0].isShown());
        click(R.id.btn_camera_set);
        click(R.id.sw_gesture_detect);
        assertTrue(shown(R.id.iv_gesture));
        click(R.id.sw_gesture_detect);
        assertFalse(shown(R.id.iv_gesture));
        click(R.id.btn_camera_set_close);
        // Intelligent mode; follow-me without a GPS fix gives the GPS tip.
        click(R.id.btn_intelligent);
        assertTrue(shown(R.id.view_intelligent_mode_gps));
        // No plane frame has reported satellites yet, so follow-me shows the weak-GPS tip.
        click(R.id.btn_follow_me);
        TextView tip = activity.findViewById(R.id.layout_top_left_tips);
        assertTrue(tip.isShown());
        assertEquals("GPS signal is weak, fly with care", tip.getText().toString());
        // The close button is looked up inside the intelligent panel's own view.
        activity.findViewById(R.id.view_intelligent_mode_gps).findViewById(R.id.btn_intelligent_close).performClick();
        settle();
        assertFalse(shown(R.id.view_intelligent_mode_gps));
        // Sticks and grid lines leave with the map and come back with the video.
        click(R.id.btn_sticks);
        assertTrue(shown(R.id.rocker_touch_controller));
        click(R.id.btn_map_switch);
        assertFalse(shown(R.id.rocker_touch_controller) || grid[0].isShown());
        click(R.id.btn_map_switch);
        assertTrue(shown(R.id.rocker_touch_controller) && grid[0].isShown());
        click(R.id.btn_camera_set);
        click(R.id.sw_grid_line); // off
        click(R.id.btn_camera_set_close);
        click(R.id.btn_map_switch);
        click(R.id.btn_map_switch);
        // Grid lines that were switched off stay off through a round trip to the map.
        assertFalse(grid[0].isShown());
    }

    @Test
    public void noGpsSettingsShowTheLastFrameBlockCameraSettingsAndCloseOnBack() {
        openFlightScreen();
        connect(3);
        byte[] payload = new byte[23];
        // Model type 3 uses no-GPS frames, where this mode bit turns on novice mode.
        payload[2] = 4; // new (novice) mode
        FHSDK.deliverFlightData(noGpsFrame(payload));
        idle();
        click(R.id.iv_system_set);
        CompoundButton novice = activity.findViewById(R.id.sw_novice_mode);
        assertTrue(novice.isEnabled() && novice.isChecked());
        click(R.id.btn_camera_set);
        // On a no-GPS model the camera settings do not open, so the grid switch stays hidden.
        assertFalse(shown(R.id.sw_grid_line));
        // Back closes the open settings panel and brings the top and left panels back.
        activity.onBackPressed();
        settle();
        assertFalse(shown(R.id.btn_setting_close));
        assertTrue(shown(R.id.top_controller) && shown(R.id.left_controller));
    }

    @Test
    public void lowBatteryToastsOnceAndRightButtonsFollowTheLink() {
        openFlightScreen();
        connect(3);
        View photo = activity.findViewById(R.id.btn_photo);
        assertEquals(1f, photo.getAlpha(), 0);
        byte[] payload = new byte[23];
        payload[1] = 0x20; // low power
        // Twenty low-power frames give a single Low battery toast.
        for (int i = 0; i < 20; i++) FHSDK.deliverFlightData(noGpsFrame(payload));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Low battery", ShadowToast.getTextOfLatestToast());
        FHSDK.deliverNotify(2016, null);
        idle();
        // Disconnect dims the photo button to 0.4 alpha, and reconnecting restores full opacity.
        assertEquals(0.4f, photo.getAlpha(), 0.01);
        connect(3);
        assertEquals(1f, photo.getAlpha(), 0);
    }

    @Test
    public void firstRunGuideShowsOnce() {
        // The guide shows on the first open only; reopening the screen without setting the flag
        // again must not show it.
        SPHelper.getInstance().setAppFirstEnterMain(true);
        openFlightScreen();
        assertTrue(shown(R.id.view_photo_guide));
        screen.pause().stop().destroy();
        openFlightScreen();
        assertFalse(shown(R.id.view_photo_guide));
    }
}
