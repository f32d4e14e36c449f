/*
 * Process-wide flag holder; volatile so a stop made on one thread is seen by readers on another.
 */
package com.torrelin.kernel.utils;

public class FlightLogRecorder {
    private static final FlightLogRecorder instance = new FlightLogRecorder();
    private volatile boolean start;

    public static FlightLogRecorder getInstance() {
        return instance;
    }

    public boolean isStart() {
        return start;
    }

    public void stop() {
        start = false;
    }
}
