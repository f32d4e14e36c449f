package com.valdelix.baselibrary.utils;

import com.fh.lib.FHSDK;

import java.nio.ByteBuffer;

/** The drone's TF card: requests, answered by notify 2018/2019 (status) and 2029 (space). */
public class TFCardUtils {

    public static void getStatus() {
        FHSDK.request(FHSDK.REQ_TF_STATUS, null);
    }

    public static void getSpace() {
        FHSDK.request(FHSDK.REQ_TF_SPACE, null);
    }

    /** MB, from the last 2029 answer (remaining, then total, as big-endian longs). */
    public static long getRemainSpace() {
        return space(0);
    }

    public static long getTotalSpace() {
        return space(8);
    }

    private static long space(int offset) {
        byte[] data = FHSDK.getNotifyData(2029);
        return data == null || data.length < offset + 8 ? 0 : ByteBuffer.wrap(data).getLong(offset);
    }
}
