/*
 * Byte helpers for logging and joining buffers.
 */
package com.torrelin.baselib.netty;

import java.util.Arrays;

public class ParseUtil {

    public static String byteToHexString(byte[] data) {
        return byteToHexString(data, data.length);
    }

    /** The first count bytes as upper-case hex pairs separated by spaces. */
    public static String byteToHexString(byte[] data, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Upper-case pairs with single spaces: {0x0A, 0xFF} gives "0A FF". A count beyond the
            // array length throws.
            if (i > 0) s.append(' ');
            s.append(String.format("%02X", data[i] & 0xFF));
        }
        return s.toString();
    }

    public static byte[] concatAll(byte[] first, byte[] second) {
        // A new array: first's bytes followed by second's; neither input changes.
        byte[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
