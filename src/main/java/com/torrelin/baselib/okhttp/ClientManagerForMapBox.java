package com.torrelin.baselib.okhttp;

public class ClientManagerForMapBox {
    private static final ClientManagerForMapBox instance = new ClientManagerForMapBox();
    private volatile boolean networkAvailable;

    public static ClientManagerForMapBox getInstance() {
        return instance;
    }

    public void onNetworkChanged(boolean available) {
        networkAvailable = available;
    }
}
