/*
 * Only NONE exists; PhoneConfig.networkType starts at it.
 */
package com.torrelin.baselib.enums;

public enum NetworkType {
    NONE
}
