/*
 * Holds the signed 16-bit readings from convertGetTestInfo. The array starts empty rather than
 * null.
 */
package com.talnoria.gps;

import java.util.Arrays;

/** Factory test readings 0x8D. */
public class LGTestBean {
    public short[] values = new short[0];

    @Override
    public String toString() {
        return "LGTestBean{values=" + Arrays.toString(values) + '}';
    }
}
