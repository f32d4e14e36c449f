package com.fh.lib;

/** Stand-in for the drone camera SDK's callback types (the vendor's native SDK is not served). */
public class Define {

    public interface CbDataInterface {
        void cb_data(int modeId, byte[] data, int arg0);
    }

    public interface YUVDataCallBackInterface {
        void update(byte[] buffer);

        void update(int type, int result);
    }

    public interface StreamDataCallBackInterface {
        void StreamDataCallBack(int i, int frameCache, FrameHead frameHead, byte[] streamData, int size);
    }

    public static class FrameHead {
    }
}
