/*
 * Callbacks for mobile data being switched on or off and for a change of NetworkType.
 */
package com.torrelin.baselib.listener;

import com.torrelin.baselib.enums.NetworkType;

public interface OnNetworkChangeListener {
    void onCellularStateChanged(boolean enabled);

    void onNetworkChanged(NetworkType networkType);
}
