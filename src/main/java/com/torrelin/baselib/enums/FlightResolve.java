/*
 * Video resolution choices: 720, 1080 and 2K, in ascending order.
 */
package com.torrelin.baselib.enums;

public enum FlightResolve {
    RESOLVE_720, RESOLVE_1080, RESOLVE_2K
}
