package com.torrelin.baselib.netty;

public class ParseUtil {

    public static String byteToHexString(byte[] data) {
        return data == null ? "" : byteToHexString(data, data.length);
    }

    /** The first count bytes as upper-case hex pairs separated by spaces. */
    public static String byteToHexString(byte[] data, int count) {
        if (data == null) return "";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Math.min(count, data.length); i++) {
            if (i > 0) s.append(' ');
            s.append(String.format("%02X", data[i] & 0xFF));
        }
        return s.toString();
    }

    public static byte[] concatAll(byte[] first, byte[]... rest) {
        int len = first.length;
        for (byte[] r : rest) len += r.length;
        byte[] out = java.util.Arrays.copyOf(first, len);
        int pos = first.length;
        for (byte[] r : rest) {
            System.arraycopy(r, 0, out, pos, r.length);
            pos += r.length;
        }
        return out;
    }
}
