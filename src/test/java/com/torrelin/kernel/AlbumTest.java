/*
 * Robolectric tests of the album flow. Each test sets up a fake SD card directory, drives the
 * remote album screen by clicks, and checks rows, thumbnails, dialogs, toasts and copied files.
 * Album work runs on other threads, so the tests poll with until. Where timing matters, they hold
 * the main looper's queue lock so worker posts cannot be enqueued, or wait for the thread named
 * album-list to reach a given state. The last test calls the album utilities directly with a
 * Handler and checks the order of the messages.
 */
package com.torrelin.kernel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.baselib.LocalFileManager;
import com.torrelin.kernel.album.LocalGalleryActivity;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Jobs 10 and 11: the album button and the drone's SD-card album. */
public class AlbumTest extends DroneTestBase {
    /**
     * The album activity under test, set by openAlbum or built directly by a test and read by
     * rows, click and select.
     */
    private RemoteMediaActivity album;
    /**
     * Phone folder that downloads are checked in; tests list it to see what was copied.
     */
    private final File media = new File(LocalFileManager.getInstance().getMediaDir());

    @Test
    public void albumButtonOpensRemoteAlbumWithPhotoAndVideoRows() throws Exception {
        card("V1.mp4", "V2.mp4");
        openAlbum();
        // Three rows for the three card pictures, each thumbnail decoded at the 64 px width card
        // writes.
        assertEquals(3, rows().getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) assertEquals(64, thumb(rows(), i).getWidth());
        click(R.id.album_tab_video);
        // Switching tabs changes which fragment is not hidden, so rows() now returns the video
        // list; waiting on the second thumbnail makes sure both video rows are filled.
        until(() -> rows().getChildCount() == 2 && thumb(rows(), 1) != null);
        assertEquals(2, rows().getAdapter().getItemCount());
    }

    @Test
    public void downloadsSelectedPhotosThenDeletesOne() throws Exception {
        card();
        openAlbum();
        select(0, 1);
        click(R.id.album_download);
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        assertEquals(Arrays.asList("P1.jpg", "P2.jpg"), names(media));
        // The dialog keeps its last texts after it closes: file 2 of 2 at 100%.
        assertEquals("100%", text(progress, R.id.tv_download_percent));
        assertEquals("Downloading 2/2", text(progress, R.id.tv_download_title));
        // Rows 0 and 1 were copied, and row 1 shows the downloaded mark; row 2 (P3) was not
        // selected and shows none.
        assertEquals(View.VISIBLE, rows().getChildAt(1).findViewById(R.id.iv_album_downloaded).getVisibility());
        assertEquals(View.GONE, rows().getChildAt(2).findViewById(R.id.iv_album_downloaded).getVisibility());

        select(0, 1);
        click(R.id.album_download);
        // Choosing the same two again copies nothing and only shows a toast.
        assertEquals("Files already downloaded", ShadowToast.getTextOfLatestToast());

        select(2);
        click(R.id.album_delete);
        // Confirms the delete; afterwards only P3 is gone from the card directory named by the
        // fhsdk.sdcard property.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> rows().getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("P1.jpg", "P2.jpg"), names(new File(System.getProperty("fhsdk.sdcard"))));
    }

    @Test
    public void notEnoughSpaceOrCancelCopiesNothing() throws Exception {
        File card = card();
        // A sparse picture: real length beyond the phone's free space, no disk used.
        try (RandomAccessFile f = new RandomAccessFile(new File(card, "P3.jpg"), "rw")) {
            // Twice the media folder's usable space, so the space check must refuse.
            f.setLength(media.getUsableSpace() * 2);
        }
        openAlbum();
        select(0, 2);
        click(R.id.album_download);
        // The refusal comes before a progress dialog stays up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Not enough storage", ShadowToast.getTextOfLatestToast());
        new File(card, "P3.jpg").delete();

        select(0);
        // The worker cannot post its first progress until the cancel is in.
        synchronized (Looper.getMainLooper().getQueue()) {
            click(R.id.album_download);
            // The click runs on this thread while the lock is held, so the cancel lands before any
            // of the worker's progress messages are handled.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_cancel).performClick();
        }
        until(() -> count(119) == 2);
        // Cancelling leaves the media folder empty, with no partial file.
        assertEquals(new ArrayList<String>(), names(media));
    }

    @Test
    public void failedThumbnailsWaitAndPagesShownAgainListEachFileOnce() throws Exception {
        album = Robolectric.buildActivity(RemoteMediaActivity.class).setup().get();   // no card yet
        String card = card("V1.mp4", "V2.mp4").getPath();
        // For each tab, the count is read while the card exists, and the card property is cleared
        // while the worker is BLOCKED posting that reply, so every thumbnail read then fails.
        for (int tab : new int[]{R.id.album_tab_video, R.id.album_tab_photo}) {
            // The page counts the card's files; the card is gone before their thumbnails are read.
            synchronized (Looper.getMainLooper().getQueue()) {
                click(tab);
                awaitAlbumWorker(Thread.State.BLOCKED);
                System.clearProperty("fhsdk.sdcard");
            }
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            // After the loading dialog closes, 300 ms pass with no new one, so failed thumbnails
            // do not cause an immediate new request.
            waitFor(300);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no new request at once
            // Restores the card before the next tab and before the revisit loop.
            System.setProperty("fhsdk.sdcard", card);
        }
        // Revisiting each tab must now fill the thumbnails and list 2 videos and 3 photos, each
        // file once, with no duplicates left by the failed load.
        for (int[] page : new int[][]{{R.id.album_tab_video, 2}, {R.id.album_tab_photo, 3}}) {
            click(page[0]);
            until(() -> thumb(rows(), page[1] - 1) != null);
            assertEquals(page[1], rows().getAdapter().getItemCount());
        }
    }

    @Test
    public void thumbnailsStillComingAfterAScrollFillTheirOwnRows() throws Exception {
        String[] names = new String[60];
        // Zero-padded names V00 to V59, so each row's expected name is names[i].
        for (int i = 0; i < names.length; i++) names[i] = String.format(Locale.ROOT, "V%02d.mp4", i);
        sdCard(names);
        album = Robolectric.buildActivity(RemoteMediaActivity.class).setup().get();
        synchronized (Looper.getMainLooper().getQueue()) {
            click(R.id.album_tab_video);
            // Holding the lock until the worker is BLOCKED keeps its count reply out of the queue
            // for now.
            awaitAlbumWorker(Thread.State.BLOCKED);
        }
        awaitAlbumWorker(Thread.State.WAITING);                  // the count is in the main queue
        synchronized (Looper.getMainLooper().getQueue()) {
            until(() -> rows().getChildCount() > 0);              // the first rows' thumbnails asked
            RecyclerView rv = rows();
            for (int i = 0; i <= 11; i++) {                      // a slow drag to the last rows
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // Ten moves of 100 px, 500 ms apart, drag from y 300 to -700; the up event repeats
                // the last position so the release adds little speed.
                rv.dispatchTouchEvent(MotionEvent.obtain(0, i * 500L, action, 50, 300 - 100 * Math.min(i, 10), 0));
            }
            // The drag ends at the last of the 60 rows while thumbnails for the first rows are
            // still due.
            assertEquals(names.length - 1, ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition());
        }
        awaitAlbumWorker(Thread.State.WAITING);
        idle();
        for (int i = 0; i < names.length; i++) {
            WifiDeviceAlbumBean row = RemoteVideoAdapter.getData().get(i).getDeviceAlbumBean();
            // Each row must hold its own file: a thumbnail arriving after the scroll must not land
            // in another row.
            assertEquals(names[i], row == null ? null : row.getSourceFileName());
        }
    }

    @Test
    public void withoutCardAlbumButtonOpensLocalGallery() throws Exception {
        new File(media, "saved.jpg").createNewFile();
        openFlightScreen();
        connect(0);
        activity.findViewById(R.id.btn_album).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // With no card set up, the album button starts the local gallery instead, which lists the
        // one saved picture.
        assertEquals(LocalGalleryActivity.class.getName(), started.getComponent().getClassName());
        LocalGalleryActivity gallery = Robolectric.buildActivity(LocalGalleryActivity.class, started).setup().get();
        ListView list = gallery.findViewById(R.id.gallery_list);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("saved.jpg"));
    }

    @Test
    public void albumUtilsReportInIndexOrderAndTeardownLeavesNoPart() throws Exception {
        sdCard("A.jpg", "B.jpg", "C.jpg", "D.mp4");
        List<Object> got = new ArrayList<>();
        // Records bean messages by file name and all others as what:obj, in arrival order.
        Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.obj instanceof WifiDeviceAlbumBean
                ? ((WifiDeviceAlbumBean) m.obj).getSourceFileName() : m.what + ":" + m.obj));
        WifiDeviceAlbumUtils.getAllPictureCount(h);
        // Indexes 1 to 5 over three pictures yield only B and C, reported in index order after the
        // count of 3.
        WifiDeviceAlbumUtils.downloadPictureThmToDirectory(LocalFileManager.getInstance().getThumbnailDir(), 1, 5, h);
        until(() -> got.size() == 4);
        assertEquals(Arrays.asList("9040:3", "B.jpg", "C.jpg", "9015:null"), got);

        got.clear();
        File dir = new File(media, "out");
        // Under the queue lock, the download starts and teardown runs before any of the download's
        // messages are handled.
        synchronized (Looper.getMainLooper().getQueue()) {
            WifiDeviceAlbumUtils.downloadPictureSourceFiles(Arrays.asList(new WifiDeviceAlbumBean("A.jpg", 13, "", 0)), dir.getPath(), h);
            WifiDeviceAlbumUtils.teardown();
        }
        until(() -> got.contains("9045:null"));
        // Teardown leaves the target folder with no file, whole or partial.
        assertEquals(new ArrayList<String>(), names(dir));
    }

    /** A card holding three small pictures and the given files. */
    static File card(String... more) throws Exception {
        File card = sdCard(more);
        // Writes three 64 by 48 pictures, the width the thumbnail checks expect, into the card
        // from sdCard.
        for (String n : new String[]{"P1.jpg", "P2.jpg", "P3.jpg"}) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(card, n));
        }
        return card;
    }

    /** Connects, opens the album with the album button and waits for the photo thumbnails. */
    private void openAlbum() {
        openFlightScreen();
        connect(0);
        activity.findViewById(R.id.btn_album).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteMediaActivity.class.getName(), started.getComponent().getClassName());
        album = Robolectric.buildActivity(RemoteMediaActivity.class, started).setup().get();
        until(() -> rows() != null && rows().getChildCount() == 3 && thumb(rows(), 2) != null);
    }

    private RecyclerView rows() {
        for (androidx.fragment.app.Fragment f : album.getSupportFragmentManager().getFragments()) {
            // The visible tab is the fragment that is not hidden; null means no fragment has a
            // view yet, which is why openAlbum checks rows() for null first.
            if (!f.isHidden() && f.getView() != null) return f.getView().findViewById(R.id.content_rv);
        }
        return null;
    }

    /** The thumbnail a row shows, or null. */
    static Bitmap thumb(RecyclerView rv, int i) {
        View row = rv.getChildAt(i);
        // Casts the drawable to BitmapDrawable; a row that is not laid out gives null.
        Drawable d = row == null ? null : ((ImageView) row.findViewById(R.id.iv_album_thumb)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    /** Selects just these rows (leaving select mode first clears any old selection). */
    private void select(int... positions) {
        // A Cancel label means select mode is on: one click leaves it, clearing the old choice,
        // and the next click enters it afresh.
        if ("Cancel".equals(((TextView) album.findViewById(R.id.album_select)).getText().toString())) {
            click(R.id.album_select);
        }
        click(R.id.album_select);
        for (int p : positions) rows().getChildAt(p).performClick();
        idle();
    }

    private void click(int id) {
        album.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static List<String> names(File dir) {
        String[] names = dir.list();
        // A missing folder lists as empty; the copy makes the list mutable for sorting.
        List<String> list = new ArrayList<>(names == null ? new ArrayList<>() : Arrays.asList(names));
        // Sorted by natural order, so assertions do not depend on the order the directory is
        // listed in.
        list.sort(null);
        return list;
    }

    /** Waits until the album's list worker is BLOCKED posting a reply, or WAITING for work. */
    private static void awaitAlbumWorker(Thread.State state) throws InterruptedException {
        // Checks every 10 ms for up to 2000 tries, about 20 s.
        for (int i = 0; i < 2000; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("album-list") && t.getState() == state) return;
            }
            Thread.sleep(10);
        }
        fail("album worker not " + state);
    }

    /** Waits (up to 20 s) for background work to make it true. */
    static void until(BooleanSupplier done) {
        // A final check after the deadline lets a late success still pass and makes a timeout fail
        // with a message.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) waitFor(50);
        assertTrue("timed out", done.getAsBoolean());
    }
}
