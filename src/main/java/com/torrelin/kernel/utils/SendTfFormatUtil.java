/*
 * Keeps at most one background thread. startSend(true) starts it only when none exists, and
 * startSend(false) interrupts it and drops the reference so a later start creates a new one.
 */
package com.torrelin.kernel.utils;

import com.fh.lib.FHSDK;

/** Repeats the SD-card format request to the drone once a second until it answers. */
public class SendTfFormatUtil {
    private static final SendTfFormatUtil instance = new SendTfFormatUtil();
    private Thread sender;

    public static SendTfFormatUtil getInstance() {
        return instance;
    }

    /**
     * Synchronized so a start and a stop cannot race on the sender field.
     */
    public synchronized void startSend(boolean start) {
        if (!start) {
            if (sender != null) {
                sender.interrupt();
                sender = null;
            }
            return;
        }
        if (sender != null) {
            return;
        }
        sender = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                FHSDK.request("formatTF", null);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt during sleep clears the interrupt flag, so returning here is
                    // what ends the loop.
                    return;
                }
            }
        });
        sender.start();
    }
}
