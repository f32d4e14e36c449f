package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onSwitch(boolean vrMode);
}
