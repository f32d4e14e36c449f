/*
 * The two drone kinds: without GPS and with GPS.
 */
package com.torrelin.baselib.enums;

public enum FlightType {
    FLIGHT_NO_GPS, FLIGHT_GPS
}
