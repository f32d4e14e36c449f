/*
 * Declares no methods, so implementing it only tags a class with this type.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
}
