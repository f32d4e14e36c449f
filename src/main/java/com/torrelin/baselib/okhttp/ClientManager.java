package com.torrelin.baselib.okhttp;

public class ClientManager {
    private static final ClientManager instance = new ClientManager();
    private volatile boolean networkAvailable;

    public static ClientManager getInstance() {
        return instance;
    }

    public void onNetworkChanged(boolean available) {
        networkAvailable = available;
    }
}
