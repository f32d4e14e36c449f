/*
 * A process-wide event bus. sendEvent wraps an int code and an optional object in a Message and
 * hands it to every registered listener on the main thread. getController finds a registered
 * listener by its exact class.
 */
package com.torrelin.baselib.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus: every event goes to every registered listener on the main thread.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    /**
     * Copy-on-write lets listeners register or unregister during dispatch; each loop sees a
     * snapshot.
     */
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnEventListener {
        void onEvent(Message msg);
    }

    public static EventDispatcher get() {
        return instance;
    }

    public void registerEvent(OnEventListener listener) {
        // Duplicates by equals are skipped, so registering again does not double delivery.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterEvent(OnEventListener listener) {
        listeners.remove(listener);
    }

    public void sendEvent(int what) {
        sendEvent(what, null);
    }

    public void sendEvent(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        sendEvent(msg);
    }

    public void sendEvent(final Message msg) {
        // On the main thread listeners run before sendEvent returns. From other threads the
        // Message is posted and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(msg);
                }
            });
        }
    }

    private void dispatch(Message msg) {
        for (OnEventListener listener : listeners) {
            listener.onEvent(msg);
        }
    }

    public <T> T getController(Class<T> cls) {
        for (OnEventListener listener : listeners) {
            // The exact class and first match only; null when none is registered.
            if (listener.getClass() == cls) {
                return cls.cast(listener);
            }
        }
        return null;
    }
}
