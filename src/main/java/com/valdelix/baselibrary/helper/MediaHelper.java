/*
 * Turns the renderer's JPEG frames into files. takePicture writes the latest frame as a .jpg.
 * recordVideo starts or stops an AviWriter, which RenderManager's raw-frame listener feeds one
 * frame at a time. The static recorder is the shared state, and recordVideo, isRecording and
 * writeFrame all lock the class, so a frame never reaches a writer after it is closed. A stop must
 * follow each start, because the AVI header and index are written only in close.
 */
package com.valdelix.baselibrary.helper;

import android.graphics.BitmapFactory;

import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.gles.manager.RenderManager;
import com.valdelix.baselibrary.gles.snapshot.SnapshotHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Photos and recordings from the renderer's frames (JPEGs), saved on the phone. */
public class MediaHelper {
    /**
     * Non-null exactly while a recording runs; every access to it is under the class lock.
     */
    private static AviWriter recorder;
    /**
     * Last flip state sent, toggled locally on each call; it starts false, so the first call sends
     * 1.
     */
    private static boolean reversed;

    /** Saves the latest frame; then the activity's cb_data mode 0 gets the path (media scan). */
    public static void takePicture(BasePlayActivity act, MediaPixel mediaPixel, MediaSave mediaSave, String name, OnPhotographListener listener) {
        byte[] frame = RenderManager.getInstance().getFrame();
        if (frame == null) {
            LogUtils.print("takePicture: no video frame");
            return;
        }
        // The default name carries a millisecond stamp, so two shots taken in the same second
        // still get different names.
        String fileName = name != null ? name : "IMG_" + stamp() + ".jpg";
        File file = new File(mediaSave.getDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(frame);
        } catch (IOException e) {
            LogUtils.print("takePicture: " + e.getMessage());
            // On a write error nothing is reported: there is no cb_data, no snapshot and no
            // onSuccess.
            return;
        }
        act.cb_data(0, file.getAbsolutePath().getBytes(), 0);
        SnapshotHelper.snapshot(frame);
        listener.onSuccess(mediaSave.getDir(), fileName);
    }

    /** needExit false starts a recording of the incoming frames (an MJPEG AVI), true stops it. */
    public static synchronized void recordVideo(BasePlayActivity act, boolean needExit, boolean needResponse, MediaPixel mediaPixel, MediaSave mediaSave, String name, OnRecordListener listener) {
        OnRecordListener l = needResponse ? listener : null;
        if (needExit) {
            if (recorder == null) return;
            // Detaching first stops new frames. A frame already waiting for the lock finds
            // recorder null in writeFrame and is dropped.
            RenderManager.getInstance().setOnFrameOutputListener((RenderManager.OnRawFrameListener) null);
            File file = recorder.file;
            try {
                recorder.close();
            } catch (IOException e) {
                LogUtils.print("recordVideo: " + e.getMessage());
                return;
            } finally {
                // Cleared even when close fails, so a new recording can start; in that case no
                // scan and no onStop happen.
                recorder = null;
            }
            MediaUtils.scanFile(act, file);
            if (l != null) l.onStop(file.getParent(), file.getName());
            return;
        }
        byte[] frame = RenderManager.getInstance().getFrame();
        // A second start during a recording, or a start before any frame exists, only logs.
        if (recorder != null || frame == null) {
            LogUtils.print("recordVideo: " + (recorder != null ? "already recording" : "no video frame"));
            return;
        }
        try {
            recorder = new AviWriter(new File(mediaSave.getDir(), name != null ? name : "VID_" + stamp() + ".avi"));
            // The first frame is written at once, which also fixes the AVI's width and height.
            recorder.write(frame);
        } catch (IOException e) {
            recorder = null;
            LogUtils.print("recordVideo: " + e.getMessage());
            return;
        }
        // Attached only after the writer holds its first frame.
        RenderManager.getInstance().setOnFrameOutputListener(new RenderManager.OnRawFrameListener() {
            @Override
            public void onRawFrame(byte[] f) {
                writeFrame(f);
            }
        });
        if (l != null) l.onStart();
    }

    public static synchronized boolean isRecording() {
        return recorder != null;
    }

    /** Asks the camera to flip its picture. */
    public static void switchRev(OnRevListener listener) {
        reversed = !reversed;
        FHSDK.request("rev", new byte[]{(byte) (reversed ? 1 : 0)});
    }

    public static void switchVRMode(BasePlayActivity act, OnSwitchVRModeListener listener) {
        // Split-screen (VR) drawing belongs to the GL renderer, whose stand-in draws nothing.
    }

    private static synchronized void writeFrame(byte[] frame) {
        if (recorder == null) return;
        try {
            recorder.write(frame);
        } catch (IOException e) {
            LogUtils.print("record: " + e.getMessage());
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** AVI (RIFF) with one MJPG video stream; the header is written on close, when the totals are known. */
    private static final class AviWriter {
        /**
         * Header size: RIFF 12 + hdrl list head 12 + avih 64 + strl list head 12 + strh 64 + strf
         * 48 + movi list head 12 = 224 bytes, exactly what close fills.
         */
        private static final int HEADER = 224;
        final File file;
        private final RandomAccessFile out;
        private final ByteArrayOutputStream index = new ByteArrayOutputStream();
        private final long start = System.currentTimeMillis();
        /**
         * moviSize starts at 4 for the "movi" tag, so it is also the next frame's offset from that
         * tag, as idx1 needs. A 1001-byte JPEG adds 8 + 1001 + 1 pad = 1010.
         */
        private int frames, width, height, maxSize, moviSize = 4;

        AviWriter(File file) throws IOException {
            this.file = file;
            out = new RandomAccessFile(file, "rw");
            // Truncates any old file, then seeks past the header space that close fills in.
            out.setLength(0);
            out.seek(HEADER);
        }

        void write(byte[] jpeg) throws IOException {
            // The size comes from the first frame only, read as bounds without decoding pixels; a
            // failed read gives -1, which is clamped to 0.
            if (frames == 0) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
                width = Math.max(o.outWidth, 0);
                height = Math.max(o.outHeight, 0);
            }
            // 16-byte idx1 entry: chunk id, keyframe flag 0x10, offset and size.
            index.write(le(16).put(cc("00dc")).putInt(0x10).putInt(moviSize).putInt(jpeg.length).array());
            out.write(le(8).put(cc("00dc")).putInt(jpeg.length).array());
            out.write(jpeg);
            // RIFF chunks are word-aligned, so an odd-sized frame gets one zero byte, while its
            // chunk size field still holds the unpadded length.
            int pad = jpeg.length & 1;
            if (pad == 1) out.write(0);
            moviSize += 8 + jpeg.length + pad;
            maxSize = Math.max(maxSize, jpeg.length);
            frames++;
        }

        void close() throws IOException {
            out.write(le(8).put(cc("idx1")).putInt(index.size()).array());
            out.write(index.toByteArray());
            long ms = Math.max(1, System.currentTimeMillis() - start);
            // Mean frame interval over the recording: 50 frames in 2000 ms give 40000 µs. With a
            // single frame it falls back to 40000 µs, which is 25 frames per second.
            int usPerFrame = frames > 1 ? (int) (ms * 1000 / frames) : 40000;
            ByteBuffer h = le(HEADER);
            // The RIFF size excludes its own 8-byte head. The stream's scale (usPerFrame) over its
            // rate (1000000) gives the frame rate, and the movi list size is moviSize.
            h.put(cc("RIFF")).putInt((int) out.length() - 8).put(cc("AVI "))
                    .put(cc("LIST")).putInt(192).put(cc("hdrl"))
                    .put(cc("avih")).putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10)
                    .putInt(frames).putInt(0).putInt(1).putInt(maxSize).putInt(width).putInt(height)
                    .putInt(0).putInt(0).putInt(0).putInt(0)
                    .put(cc("LIST")).putInt(116).put(cc("strl"))
                    .put(cc("strh")).putInt(56).put(cc("vids")).put(cc("MJPG")).putInt(0).putInt(0).putInt(0)
                    .putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames).putInt(maxSize).putInt(-1).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height)
                    .put(cc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                    .putShort((short) 24).put(cc("MJPG")).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0)
                    .put(cc("LIST")).putInt(moviSize).put(cc("movi"));
            out.seek(0);
            out.write(h.array());
            out.close();
        }

        private static ByteBuffer le(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        private static byte[] cc(String fourcc) {
            return fourcc.getBytes();
        }
    }
}
