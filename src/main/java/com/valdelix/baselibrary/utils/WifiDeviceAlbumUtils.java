/*
 * The public picture and video methods funnel into getCount, getThumbnails, download and delete,
 * each queued as one task that reports to the caller's Handler. Thumbnails are cached as "thm_"
 * plus the file name plus ".jpg" in the given folder and reused on later calls. Downloads copy
 * into a .part file that is renamed only when complete. The generation counter lets teardown stop
 * downloads that are queued or running.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;

import com.fh.lib.FHSDK;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the drone's SD card through FHSDK on background threads and reports to the caller's
 * Handler. Counts and thumbnails share one worker, so a count always arrives before the thumbnails
 * asked after it; downloads and deletes run on another.
 * <ul>
 * <li>9040 count (Integer)</li>
 * <li>9010 one bean per thumbnail (arg1: the file's index) or downloaded file
 * (localSourceFilePath set), 9015 all done, 9020 failed</li>
 * <li>9005 download progress: Integer bytes copied so far in this call, over all its files</li>
 * <li>9045 download stopped by teardown()</li>
 * <li>9025 one bean per deleted file, 9035 all deleted, 9030 failed</li>
 * </ul>
 */
public class WifiDeviceAlbumUtils {
    private static final String TAG = "WifiDeviceAlbumUtils";
    /**
     * Thumbnail scale in px. Pictures are subsampled until one more halving would drop a side
     * below 160, wide thumbnails are scaled down to 320 px across, and a missing bitmap becomes a
     * grey 160x90 one.
     */
    private static final int THUMB_SIZE = 160;
    private static final ExecutorService listWorker = Executors.newSingleThreadExecutor(daemon("album-list"));
    private static final ExecutorService fileWorker = Executors.newSingleThreadExecutor(daemon("album-file"));
    // teardown() bumps it; downloads started before that stop at their next chunk.
    private static final AtomicInteger generation = new AtomicInteger();

    public static void getAllPictureCount(Handler handler) {
        getCount(false, handler);
    }

    public static void getAllVideoCount(Handler handler) {
        getCount(true, handler);
    }

    public static void downloadPictureThmToDirectory(String thumbDir, int start, int end, Handler handler) {
        getThumbnails(false, thumbDir, start, end, handler);
    }

    public static void downloadVideoThmToDirectory(String thumbDir, int start, int end, Handler handler) {
        getThumbnails(true, thumbDir, start, end, handler);
    }

    public static void downloadPictureSourceFiles(List<WifiDeviceAlbumBean> beans, String dir, Handler handler) {
        download(beans, dir, handler);
    }

    public static void downloadVideoSourceFiles(List<WifiDeviceAlbumBean> beans, String dir, Handler handler) {
        download(beans, dir, handler);
    }

    public static void deletePictureSourceFiles(List<WifiDeviceAlbumBean> beans, Handler handler) {
        delete(beans, handler);
    }

    public static void deleteVideoSourceFiles(List<WifiDeviceAlbumBean> beans, Handler handler) {
        delete(beans, handler);
    }

    public static void teardown() {
        generation.incrementAndGet();
    }

    private static void getCount(final boolean video, final Handler handler) {
        listWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The number of files listMedia returns for this kind, sent as the message object.
                post(handler, 9040, FHSDK.listMedia(video).size());
            }
        });
    }

    private static void getThumbnails(final boolean video, final String thumbDir, final int start, final int end, final Handler handler) {
        listWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no SD card the batch ends with 9020 before any bean is sent.
                    if (FHSDK.getSdCardDir() == null) throw new IOException("no SD card");
                    List<File> files = FHSDK.listMedia(video);
                    new File(thumbDir).mkdirs();
                    // Indexes run from start up to end, end excluded, clamped to the list size.
                    // Start 20 and end 40 with 25 files send indexes 20 to 24, and a start past
                    // the end sends only 9015.
                    for (int i = start; i < Math.min(end, files.size()); i++) {
                        File file = files.get(i);
                        File thumb = new File(thumbDir, "thm_" + file.getName() + ".jpg");
                        long duration = 0;
                        Bitmap bitmap = null;
                        if (video) {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(file.getAbsolutePath());
                                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Duration is read for every video, even when its thumbnail is
                                // already cached, since each bean carries it.
                                if (d != null) duration = Long.parseLong(d);
                                if (!thumb.exists()) bitmap = retriever.getFrameAtTime(0);
                            } catch (RuntimeException e) {
                                // A video the retriever cannot open still yields a bean, with
                                // duration 0 and a generated grey thumbnail.
                                Log.w(TAG, "no video frame: " + file.getName());
                            } finally {
                                try {
                                    // release() is guarded so a failure there cannot end the whole
                                    // batch.
                                    retriever.release();
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (!thumb.exists()) {
                            try {
                                bitmap = decodePicture(file.getName());
                            } catch (IOException e) {
                                Log.w(TAG, "no picture: " + file.getName());
                            }
                        }
                        // An existing thumbnail is reused without being rewritten. Otherwise
                        // writeThumb runs, and if it fails the bean gets an empty thumbPath.
                        String thumbPath = thumb.exists() || writeThumb(bitmap, thumb) ? thumb.getAbsolutePath() : "";
                        handler.obtainMessage(9010, i, 0, new WifiDeviceAlbumBean(file.getName(), file.length(), thumbPath, duration)).sendToTarget();
                    }
                    post(handler, 9015, null);
                } catch (Exception e) {
                    Log.e(TAG, "thumbnails failed", e);
                    post(handler, 9020, e.getMessage());
                }
            }
        });
    }

    private static Bitmap decodePicture(String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = FHSDK.openFile(name)) {
            // The first pass reads only the bounds, and the file is opened again for the real
            // decode.
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Example: 4000x3000 doubles up to 16, since 4000/32 = 125 is below 160, which gives about
        // 250x188.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = FHSDK.openFile(name)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Writes the bitmap, or a plain grey one when there is none, as a small JPEG. */
    private static boolean writeThumb(Bitmap bitmap, File thumb) {
        if (bitmap == null) {
            // 160 wide and 160*9/16 = 90 high, filled with one opaque colour.
            bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE * 9 / 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF607D8B);
        } else if (bitmap.getWidth() > THUMB_SIZE * 2) {
            // Only bitmaps wider than 320 are scaled, keeping the aspect: 1280x720 becomes
            // 320x180.
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE * 2, bitmap.getHeight() * THUMB_SIZE * 2 / bitmap.getWidth(), true);
        }
        try (OutputStream out = new FileOutputStream(thumb)) {
            // The encoder's result is returned, so a false from compress also leaves thumbPath
            // empty.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.w(TAG, "thumbnail not written: " + thumb);
            return false;
        }
    }

    private static void download(final List<WifiDeviceAlbumBean> beans, final String dir, final Handler handler) {
        // The generation is read when download() is called, not when the task runs, so a teardown
        // in between also stops a queued download.
        final int gen = generation.get();
        fileWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Running total over every file in this call, sent after each chunk as 9005 and
                // capped at Integer.MAX_VALUE to fit an int.
                long copied = 0;
                File part = null;
                try {
                    if (FHSDK.getSdCardDir() == null) throw new IOException("no SD card");
                    new File(dir).mkdirs();
                    byte[] buffer = new byte[256 * 1024];
                    for (WifiDeviceAlbumBean bean : beans) {
                        File target = new File(dir, bean.getSourceFileName());
                        // Held outside the loop so the catch block can delete a half-written copy.
                        part = new File(dir, bean.getSourceFileName() + ".part");
                        try (InputStream in = FHSDK.openFile(bean.getSourceFileName());
                             OutputStream out = new FileOutputStream(part)) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                // Checked for each chunk before writing, so a teardown discards at
                                // most the chunk in hand.
                                if (gen != generation.get()) {
                                    break;
                                }
                                out.write(buffer, 0, n);
                                copied += n;
                                post(handler, 9005, (int) Math.min(copied, Integer.MAX_VALUE));
                            }
                        }
                        // Rechecked after the streams close: the .part is removed, 9045 is sent,
                        // and the remaining beans are skipped with neither 9015 nor 9020.
                        if (gen != generation.get()) {
                            part.delete();
                            post(handler, 9045, null);
                            return;
                        }
                        // The target name appears only after a full copy; a failed rename ends the
                        // batch with 9020.
                        if (!part.renameTo(target)) throw new IOException("cannot write " + target);
                        // Cleared once renamed, so the catch block only ever deletes an unfinished
                        // .part.
                        part = null;
                        bean.setLocalSourceFilePath(target.getAbsolutePath());
                        post(handler, 9010, bean);
                    }
                    post(handler, 9015, null);
                } catch (Exception e) {
                    Log.e(TAG, "download failed", e);
                    if (part != null) part.delete();
                    post(handler, 9020, e.getMessage());
                }
            }
        });
    }

    private static void delete(final List<WifiDeviceAlbumBean> beans, final Handler handler) {
        fileWorker.execute(new Runnable() {
            @Override
            public void run() {
                for (WifiDeviceAlbumBean bean : beans) {
                    // Stops at the first file FHSDK cannot delete. Files before it were already
                    // deleted and reported with 9025, later ones are left alone, and no 9035
                    // follows.
                    if (!FHSDK.deleteFile(bean.getSourceFileName())) {
                        post(handler, 9030, bean);
                        return;
                    }
                    post(handler, 9025, bean);
                }
                post(handler, 9035, null);
            }
        });
    }

    private static void post(Handler handler, int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                // Daemon workers do not keep the VM from exiting.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
