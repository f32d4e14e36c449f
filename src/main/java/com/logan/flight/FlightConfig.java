package com.logan.flight;

/** Flight state shared between screens. */
public class FlightConfig {
    /** On-screen sticks are in use. */
    public static boolean isRemoteMode;
    public static boolean isPointFlyFinished;
    /** Duration of the last point flight, ms. */
    public static long flightFlyTime;
    public static boolean isInterruptFly;
    /** The phone's location, sent as the follow-me position. */
    public static double gpsLng, gpsLat;
}
