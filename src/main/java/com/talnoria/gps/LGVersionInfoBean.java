package com.talnoria.gps;

/** Versions and serial numbers 0x8E; plane1 is the product class, 0 = not yet known. */
public class LGVersionInfoBean {
    public int plane1, version1, version2, version3;
    public long flightSN, remoteSN;

    public String getVersion() {
        return version1 + "." + version2 + "." + version3;
    }

    public String getPlane() {
        return String.valueOf(plane1);
    }

    @Override
    public String toString() {
        return "LGVersionInfoBean{plane1=" + plane1 + ", version=" + getVersion() + ", flightSN=" + flightSN
                + ", remoteSN=" + remoteSN + '}';
    }
}
