/*
 * Drives SD card notifications through FHSDK.deliverNotify on the flight screen and checks the
 * toasts, the format dialog and progress view, and the record button. toasts() returns every toast
 * shown since the test began, so its indexes count from the start. formatRequests counts
 * "formatTF" entries, which the format loop adds from its own thread, so the test sleeps with
 * waitFor before counting.
 */
package com.torrelin.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.lib.FHSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdCardTest extends DroneTestBase {

    /** The texts of the toasts shown: an icon toast's text view, else the plain text. */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            // An icon toast's view is a ViewGroup whose child 1 is read as the text; otherwise the
            // toast shadow's private "text" field is read by reflection.
            texts.add(v instanceof ViewGroup ? ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString()
                    : ReflectionHelpers.getField(Shadow.extract(t), "text"));
        }
        return texts;
    }

    private static void notify(int code, byte[] data) {
        FHSDK.deliverNotify(code, data);
        // idle lets the listener's posted UI work run before the caller asserts.
        idle();
    }

    private static int formatRequests() {
        // The lock is needed because frequency iterates the synchronized list while the format
        // thread may be adding to it.
        synchronized (FHSDK.requests) {
            return Collections.frequency(FHSDK.requests, "formatTF");
        }
    }

    private boolean progressShown() {
        // isShown is false if this view or any of its ancestors is hidden.
        return activity.findViewById(R.id.view_sd_format).isShown();
    }

    @Test
    public void cardToastsAndFormatAt1080p() {
        openFlightScreen();
        connect(3);
        notify(2019, null); // the first card event after resume is muted
        notify(2018, null);
        notify(2019, null);
        // Only two toasts are expected, from the 2018 and the second 2019.
        assertEquals(Arrays.asList("Tip\nSD card inserted", "Tip\nSD card removed"), toasts());
        notify(2024, null);
        notify(2024, null);
        // A repeated 2024 must not stack a second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(progressShown());
        waitFor(2500); // the format request repeats every second on its own thread
        assertTrue(formatRequests() >= 2);
        notify(2021, null);
        waitFor(100);
        // 100 ms after 2021 lets the loop notice the event; the count then must not grow over 1.5
        // s, longer than one repeat period.
        int sent = formatRequests();
        waitFor(1500);
        assertEquals(sent, formatRequests());
        assertFalse(progressShown());
        // Index 2 follows the inserted and removed toasts.
        assertEquals("Tip\nSD card formatted", toasts().get(2));
    }

    @Test
    public void at720pCardEventsAreSilent() {
        openFlightScreen();
        connect(1);
        // Two rounds of removal and insertion, so muting the first event alone cannot explain that
        // no toast appears.
        for (int i = 0; i < 2; i++) {
            notify(2019, null);
            notify(2018, null);
        }
        assertEquals(0, toasts().size());
    }

    @Test
    public void fullCardStopsRecordingButUnknownSpaceDoesNot() throws Exception {
        openFlightScreen();
        connect(3);
        notify(2018, null);
        waitFor(1000); // the preview registers its callbacks on its own thread
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // An 8×8 JPEG frame is delivered so the preview has a frame before recording starts.
        FHSDK.deliverFrame(jpeg.toByteArray());
        idle();
        TextView record = activity.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals("STOP", record.getText().toString());
        int before = toasts().size();
        // Two big-endian longs, remaining then total MB, as FHSDK builds for 2029; 0 of 1000
        // remaining neither stops recording nor toasts.
        notify(2029, ByteBuffer.allocate(16).putLong(0).putLong(1000).array());
        assertEquals("STOP", record.getText().toString());
        assertEquals(before, toasts().size());
        // 150 of 1000 MB remaining already counts as full: recording stops and one toast says so.
        notify(2029, ByteBuffer.allocate(16).putLong(150).putLong(1000).array());
        assertEquals("REC", record.getText().toString());
        assertEquals("SD card full", toasts().get(before));
    }

    @Test
    public void failedFormatHidesProgressAndSaysSo() {
        openFlightScreen();
        connect(3);
        notify(2024, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(progressShown());
        notify(2022, null);
        assertFalse(progressShown());
        // Failure hides the progress view, and this is the only toast shown.
        assertEquals(Collections.singletonList("Format failed"), toasts());
    }
}
