package com.torrelin.baselib.okhttp;

public class ClientManager {
    private static final ClientManager instance = new ClientManager();

    public static ClientManager getInstance() {
        return instance;
    }

    public void onNetworkChanged(boolean available) {
        // The app makes no HTTP requests, so there is no client to rebind.
    }
}
