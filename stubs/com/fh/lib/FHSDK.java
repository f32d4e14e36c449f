package com.fh.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the drone's native camera SDK (not served): transport only. What the app sends is
 * kept in {@link #requests} and {@link #sentData}; what the drone side hands to the deliver*
 * methods (tests, the start command) goes to the callbacks the app registered. The drone's SD card
 * is the folder named by system property "fhsdk.sdcard" ("fhsdk.sdcard.mb" sets its capacity).
 * Answers made here: a TF status request gives notify 2018 (card) or 2019 (none); a TF space
 * request gives 2029 whose data is two big-endian longs, remaining and total MB; both only while
 * connected (between notify 2025 and 2016).
 * Hand gestures reach the current handle's cb_data as mode 6 (take a photo) or 7 (record toggle).
 */
public class FHSDK {
    public static final int CB_GESTURE_PHOTO = 6;
    public static final int CB_GESTURE_RECORD = 7;
    public static final String REQ_TF_STATUS = "tfStatus", REQ_TF_SPACE = "tfSpace",
            REQ_WIFI_INFO = "wifiInfo", REQ_IFRAME = "iFrame", REQ_VIDEO_DATA = "videoData",
            REQ_COUNTRY_CODE = "countryCode", REQ_START_PLAY = "startPlay", REQ_STOP_PLAY = "stopPlay";
    private static final long MB = 1024 * 1024;

    public static volatile long handle;
    public static final List<Long> handles = new CopyOnWriteArrayList<>();
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static final List<byte[]> sentData = Collections.synchronizedList(new ArrayList<byte[]>());
    public static volatile String deviceVersion;

    /** What the application registers to hear the device. */
    public interface DeviceListener {
        void onNotify(int code);

        void onFlightData(byte[] data);
    }

    private static volatile DeviceListener deviceListener;
    private static volatile boolean connected;
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<Integer, byte[]> notifyData = new ConcurrentHashMap<>();
    private static final Map<Long, Define.CbDataInterface> notifyCallbacks = new ConcurrentHashMap<>();
    private static final Map<Long, Define.YUVDataCallBackInterface> updateCallbacks = new ConcurrentHashMap<>();
    private static final Map<Long, Define.StreamDataCallBackInterface> streamCallbacks = new ConcurrentHashMap<>();

    public static void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public static long createPlayHandle() {
        return lastHandle.incrementAndGet();
    }

    public static void setPlayInfo(long handle, PlayInfo playInfo) {
        // PlayInfo's settings are static; nothing to carry per handle.
    }

    public static void startPlay(long handle) {
        request(REQ_START_PLAY, null);
    }

    public static void stopPlay(long handle) {
        request(REQ_STOP_PLAY, null);
    }

    public static void cleanPlayHandle(long handle) {
        unRegisterNotifyCallBack(handle);
        unRegisterUpdateCallBack(handle);
        unRegisterStreamDataCallBack(handle);
    }

    public static void registerNotifyCallBack(long handle, Define.CbDataInterface callback) {
        notifyCallbacks.put(handle, callback);
    }

    public static void unRegisterNotifyCallBack(long handle) {
        notifyCallbacks.remove(handle);
    }

    public static void registerUpdateCallBack(long handle, Define.YUVDataCallBackInterface callback) {
        updateCallbacks.put(handle, callback);
    }

    public static void unRegisterUpdateCallBack(long handle) {
        updateCallbacks.remove(handle);
    }

    public static void registerStreamDataCallBack(long handle, Define.StreamDataCallBackInterface callback) {
        streamCallbacks.put(handle, callback);
    }

    public static void unRegisterStreamDataCallBack(long handle) {
        streamCallbacks.remove(handle);
    }

    /** The app asks the drone something; the drone side reads {@link #requests}. */
    public static void request(String name, byte[] arg) {
        requests.add(name);
        if (!connected) return;
        if (REQ_TF_STATUS.equals(name)) {
            deliverNotify(getSdCardDir() != null ? 2018 : 2019, null);
        } else if (REQ_TF_SPACE.equals(name)) {
            deliverNotify(2029, tfSpace());
        }
    }

    public static void sendFlightData(byte[] data) {
        sentData.add(data.clone());
    }

    /** The data that came with the last notify of this code, or null. */
    public static byte[] getNotifyData(int code) {
        return notifyData.get(code);
    }

    public static File getSdCardDir() {
        String path = System.getProperty("fhsdk.sdcard");
        File dir = path == null ? null : new File(path);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    public static List<File> listMedia(boolean video) {
        List<File> media = new ArrayList<>();
        File dir = getSdCardDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && name.matches(video ? ".*\\.(mp4|avi|mov)" : ".*\\.(jpg|jpeg|png)")) {
                    media.add(f);
                }
            }
        }
        Collections.sort(media, (a, b) -> a.getName().compareTo(b.getName()));
        return media;
    }

    public static InputStream openFile(String name) throws IOException {
        File dir = getSdCardDir();
        if (dir == null) throw new FileNotFoundException("no SD card");
        return new FileInputStream(new File(dir, name));
    }

    public static boolean deleteFile(String name) {
        File dir = getSdCardDir();
        return dir != null && new File(dir, name).delete();
    }

    // ---- the drone side ----

    public static void deliverNotify(int code, byte[] data) {
        if (data != null) notifyData.put(code, data);
        if (code == 2025) connected = true;
        if (code == 2016) connected = false;
        DeviceListener listener = deviceListener;
        if (listener != null) listener.onNotify(code);
    }

    public static void deliverFlightData(byte[] bytes) {
        DeviceListener listener = deviceListener;
        if (listener != null) listener.onFlightData(bytes);
    }

    /**
     * One JPEG frame to each handle: its stream callback if it has one, else its update callback,
     * unless the app decodes the stream itself (stream devices, software decoding).
     */
    public static void deliverFrame(byte[] jpeg) {
        boolean appDecodes = PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11 || PlayInfo.decodeType == 4;
        Set<Long> keys = new HashSet<>(updateCallbacks.keySet());
        keys.addAll(streamCallbacks.keySet());
        for (Long h : keys) {
            Define.StreamDataCallBackInterface stream = streamCallbacks.get(h);
            Define.YUVDataCallBackInterface update = updateCallbacks.get(h);
            if (stream != null) {
                stream.StreamDataCallBack(0, 0, new Define.FrameHead(), jpeg, jpeg.length);
            } else if (update != null && !appDecodes) {
                update.update(jpeg);
            }
        }
    }

    public static void deliverGesture(boolean photo) {
        Define.CbDataInterface callback = notifyCallbacks.get(handle);
        if (callback != null) callback.cb_data(photo ? CB_GESTURE_PHOTO : CB_GESTURE_RECORD, null, 0);
    }

    private static byte[] tfSpace() {
        File dir = getSdCardDir();
        long remain = 0, total = 0;
        if (dir != null) {
            String capacity = System.getProperty("fhsdk.sdcard.mb");
            if (capacity != null) {
                total = Long.parseLong(capacity.trim());
                remain = Math.max(0, total - used(dir) / MB);
            } else {
                total = dir.getTotalSpace() / MB;
                remain = dir.getUsableSpace() / MB;
            }
        }
        return ByteBuffer.allocate(16).putLong(remain).putLong(total).array();
    }

    private static long used(File f) {
        if (f.isFile()) return f.length();
        long n = 0;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) n += used(c);
        return n;
    }
}
