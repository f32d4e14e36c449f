package com.torrelin.baselib.okhttp;

public class ClientManagerForMapBox {
    private static final ClientManagerForMapBox instance = new ClientManagerForMapBox();

    public static ClientManagerForMapBox getInstance() {
        return instance;
    }

    public void onNetworkChanged(boolean available) {
        // The app makes no HTTP requests, so there is no client to rebind.
    }
}
