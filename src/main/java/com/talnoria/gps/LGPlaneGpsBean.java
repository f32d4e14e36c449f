/*
 * Aircraft and home coordinates plus altitude and speed from a 0x8C payload, already scaled to
 * degrees, metres and m/s by convertGetPlaneGpsInfo.
 */
package com.talnoria.gps;

/** Positions 0x8C: degrees, altitude in metres, speed in m/s; 0 on an axis means no fix. */
public class LGPlaneGpsBean {
    /**
     * A float keeps about seven significant digits, so a longitude such as 113.1234567 loses its
     * last digits.
     */
    public float airplaneLon, airplaneLat, homeLon, homeLat, altitude, speed;

    public float getAirplaneLon() {
        return airplaneLon;
    }

    public float getAirplaneLat() {
        return airplaneLat;
    }

    public float getHomeLon() {
        return homeLon;
    }

    public float getHomeLat() {
        return homeLat;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "LGPlaneGpsBean{airplaneLon=" + airplaneLon + ", airplaneLat=" + airplaneLat + ", homeLon=" + homeLon
                + ", homeLat=" + homeLat + ", altitude=" + altitude + ", speed=" + speed + '}';
    }
}
