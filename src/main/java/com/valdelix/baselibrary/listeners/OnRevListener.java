package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onRev(boolean reversed);
}
