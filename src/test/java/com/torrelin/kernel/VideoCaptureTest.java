/*
 * Plays live video through FHSDK frames and checks view sizing, photo capture, AVI recording,
 * camera switching, hand gestures and disconnect on the flight screen. frame() encodes a real JPEG
 * and delivers it to each registered handle. media lists the local media folder by suffix, and
 * assertVideo accepts a closed AVI by its RIFF header. connectAndPlay opens the screen only once,
 * clears FHSDK.requests and waits for startPlay, so later request checks see only what follows it.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.torrelin.baselib.LocalFileManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Native graphics makes Bitmap.compress write real JPEG bytes and gives decoded bitmaps their true
 * size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCaptureTest extends DroneTestBase {

    @Test
    public void liveVideoPhotoRecordGestureAndDisconnect() throws Exception {
        connectAndPlay();
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        View video = activity.findViewById(R.id.view_video);

        frame(160, 120);
        // 160×120 is 4:3, so the height fills the screen and the width follows; a 1080-pixel-high
        // screen gives 1440 × 1080.
        assertEquals(screenH * 4 / 3, video.getLayoutParams().width);
        assertEquals(screenH, video.getLayoutParams().height);
        byte[] last = frame(300, 100);
        // A 3:1 frame is wider than the screen ratio, so its width fills the screen instead.
        assertEquals(screenW, video.getLayoutParams().width);
        Bitmap shown = ((BitmapDrawable) findImage((ViewGroup) video).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());

        activity.findViewById(R.id.btn_photo).performClick();
        // Checked before idle: the capture animation and splash show at once on the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_anim_capture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_splash).getVisibility());
        idle();
        assertEquals(1, media(".jpg").length);
        // The photo is byte-identical to the last delivered JPEG, so the frame is saved as it
        // came.
        assertArrayEquals(last, Files.readAllBytes(media(".jpg")[0].toPath()));
        assertEquals(1, count(147));
        assertEquals(1, count(100));

        click(R.id.btn_record);
        assertEquals("STOP", recordText());
        frame(300, 100);
        click(R.id.btn_record);
        assertEquals("REC", recordText());
        assertEquals(1, media(".avi").length);
        // The recording must be larger than two of these frames together.
        assertVideo(media(".avi")[0], 2 * last.length);

        click(R.id.btn_camera_set);
        FHSDK.requests.clear();
        click(R.id.btn_switch_camera);
        // Switching camera stops and restarts play and sends no other request.
        assertEquals(Arrays.asList(FHSDK.REQ_STOP_PLAY, FHSDK.REQ_START_PLAY), FHSDK.requests);
        // true reaches the current handle's cb_data as mode 6, which must take a second photo.
        FHSDK.deliverGesture(true);
        idle();
        assertEquals(2, media(".jpg").length);
        assertEquals(2, count(147));

        // false arrives as mode 7 and starts recording.
        FHSDK.deliverGesture(false);
        idle();
        assertEquals("STOP", recordText());
        FHSDK.requests.clear();
        FHSDK.deliverNotify(2016, null);
        idle();
        // Play stops on disconnect off the test thread, so this polls for stopPlay before checking
        // that recording ended and the video view is gone.
        until(() -> FHSDK.requests.contains(FHSDK.REQ_STOP_PLAY));
        assertEquals("REC", recordText());
        assertEquals(2, media(".avi").length);
        for (File f : media(".avi")) assertVideo(f, last.length);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void photoNeedsAFrameAndIsOffAfterDisconnectUntilPreviewRestarts() throws Exception {
        connectAndPlay();
        click(R.id.btn_photo);
        click(R.id.btn_record);
        // media("") matches every file, since any name ends with the empty suffix.
        assertEquals(0, media("").length);
        assertEquals("REC", recordText());

        // Even with a frame already received, photo and gesture after disconnect must save
        // nothing.
        frame(160, 120);
        FHSDK.deliverNotify(2016, null);
        idle();
        click(R.id.btn_photo);
        FHSDK.deliverGesture(true);
        idle();
        assertEquals(0, media("").length);
        assertEquals(0, count(147));

        connectAndPlay();
        assertEquals(2, count(146));
        frame(160, 120);
        click(R.id.btn_photo);
        assertEquals(1, media(".jpg").length);
    }

    @Test
    public void switchedCameraKeepsSoftwareDecodedVideoAndIsTracked() throws Exception {
        // With decodeType 4, FHSDK skips update callbacks, so frames reach only stream callbacks.
        PlayInfo.decodeType = 4;
        connectAndPlay();
        ViewGroup video = activity.findViewById(R.id.view_video);
        frame(160, 120);
        click(R.id.btn_camera_set);
        click(R.id.btn_switch_camera);
        // After the switch only the current handle is tracked, and it still gets frames.
        assertEquals(Collections.singletonList(FHSDK.handle), FHSDK.handles);
        frame(300, 100);
        assertEquals(300, ((BitmapDrawable) findImage(video).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void recordingStopsWhenTheScreenIsLeft() throws Exception {
        connectAndPlay();
        frame(160, 120);
        click(R.id.btn_record);
        assertEquals("STOP", recordText());
        screen.pause().stop();
        assertEquals("REC", recordText());
        // A minimum of 1 only requires a closed AVI with some content after the screen stops.
        assertVideo(media(".avi")[0], 1);
    }

    private void connectAndPlay() throws Exception {
        // activity is kept from the first call, so a second connectAndPlay reconnects on the same
        // screen.
        if (activity == null) openFlightScreen();
        FHSDK.requests.clear();
        connect(0);
        until(() -> FHSDK.requests.contains(FHSDK.REQ_START_PLAY));
    }

    /** A JPEG frame of this size from the drone; returns its bytes. */
    private static byte[] frame(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        FHSDK.deliverFrame(out.toByteArray());
        idle();
        return out.toByteArray();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String recordText() {
        return ((TextView) activity.findViewById(R.id.btn_record)).getText().toString();
    }

    private static File[] media(String ext) {
        File[] files = new File(LocalFileManager.getInstance().getMediaDir()).listFiles((d, n) -> n.endsWith(ext));
        // listFiles returns null when the folder does not exist, so an empty array is returned
        // then.
        return files == null ? new File[0] : files;
    }

    /** A closed AVI (its RIFF header is written on close) holding more than min bytes. */
    private static void assertVideo(File f, int min) throws Exception {
        assertEquals("RIFF", new String(Files.readAllBytes(f.toPath()), 0, 4));
        assertTrue(f.length() > min);
    }

    private static ImageView findImage(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) return (ImageView) group.getChildAt(i);
        }
        return null;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, then idles and asserts so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
