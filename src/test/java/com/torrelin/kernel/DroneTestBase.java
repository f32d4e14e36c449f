package com.torrelin.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.logan.flight.FlightConfig;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.enums.FlightType;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.SPHelper;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the drone through the SDK stand-in against the flight screen, and puts the process-wide
 * state back after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public abstract class DroneTestBase {
    protected ActivityController<KernelActivity> screen;
    protected KernelActivity activity;
    /** Every event sent while the test runs. */
    protected final List<Message> events = new CopyOnWriteArrayList<>();
    private final EventDispatcher.OnEventListener recorder = msg -> events.add(Message.obtain(msg));

    @Before
    public void startDrone() {
        // Each test has a new application; screens that an earlier test left open hear nothing.
        ((List<?>) ReflectionHelpers.getField(EventDispatcher.get(), "listeners")).clear();
        FHSDK.requests.clear();
        FHSDK.sentData.clear();
        SPHelper.getInstance().setAppFirstEnterMain(false);
        EventDispatcher.get().registerEvent(recorder);
    }

    @After
    public void stopDrone() {
        // A full wifi-info frame ends the poller; 2016 ends the send loops.
        FHSDK.deliverNotify(2027, new byte[33]);
        FHSDK.deliverNotify(2016, null);
        idle();
        if (screen != null) screen.pause().stop().destroy();
        EventDispatcher.get().unRegisterEvent(recorder);
        System.clearProperty("fhsdk.sdcard");
        for (File card : cards) {
            for (File f : card.listFiles()) f.delete();
            card.delete();
        }
        cards.clear();
        System.clearProperty("fhsdk.sdcard.mb");
        FlightMaster.flightType = FlightType.FLIGHT_NO_GPS;
        FlightMaster.flightResolve = FlightResolve.RESOLVE_720;
        FlightMaster.width = FlightMaster.height = 0;
        PlayInfo.decodeType = 0;
        FlightMaster.isToGuide = false;
        LG_DATA.recvData = null;
        CameraSet.isNoSdCard = CameraSet.isNeedFormatSd = false;
        CameraSet.sdfreespace = 0;
        FlightConfig.isRemoteMode = FlightConfig.isPointFlyFinished = FlightConfig.isInterruptFly = false;
        FlightConfig.flightFlyTime = 0;
        FlightConfig.gpsLng = FlightConfig.gpsLat = 0;
    }

    protected KernelActivity openFlightScreen() {
        screen = Robolectric.buildActivity(KernelActivity.class).setup();
        activity = screen.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads run for ms, then runs what they posted to the main thread. */
    protected static void waitFor(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** The drone connects and reports its model type (wifi-info byte 32). */
    protected static void connect(int modelType) {
        FHSDK.deliverNotify(2025, null);
        idle();
        byte[] info = new byte[33];
        System.arraycopy("DRONE0000001".getBytes(), 0, info, 0, 12);
        info[32] = (byte) modelType;
        FHSDK.deliverNotify(2027, info);
        idle();
    }

    private static final List<File> cards = new CopyOnWriteArrayList<>();

    /** An SD card folder holding the given files (a few bytes each). */
    protected static File sdCard(String... names) throws Exception {
        File dir = Files.createTempDirectory("sdcard").toFile();
        cards.add(dir);
        for (String name : names) Files.write(new File(dir, name).toPath(), ("data of " + name).getBytes());
        System.setProperty("fhsdk.sdcard", dir.getPath());
        return dir;
    }

    protected int count(int event) {
        int n = 0;
        for (Message m : events) if (m.what == event) n++;
        return n;
    }

    protected static SharedPreferences saved() {
        return BaseApplication.getInstance().getSharedPreferences("kernel_sp", 0);
    }

    /** A no-GPS frame: 0x66, the 23 payload bytes (LG_DATA's layout), checksum. */
    protected static byte[] noGpsFrame(byte[] payload) {
        byte[] f = new byte[25];
        f[0] = 0x66;
        System.arraycopy(payload, 0, f, 1, Math.min(23, payload.length));
        f[24] = LG_DATA.getCheckCode(f, 1, 23);
        return f;
    }

    /** A GPS frame: 'X', type, length, payload, checksum. */
    protected static byte[] gpsFrame(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 'X';
        f[1] = (byte) type;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[f.length - 1] = LG_DATA.getCheckCode(f, 1, 2 + payload.length);
        return f;
    }
}
