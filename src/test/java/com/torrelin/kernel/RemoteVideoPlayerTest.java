/*
 * Checks the player that a video row of the remote album opens. The player must copy the card file
 * into the local media folder, hand that copy's path to its player view, and close with RESULT_OK
 * after back, delete, card removal or disconnect. openVideos makes a card holding two videos,
 * connects and waits until the video page lists both. play taps a row and captures the started
 * intent in `started`, which the delete test sends back to the album as the player's result.
 */
package com.torrelin.kernel;

import static com.torrelin.kernel.AlbumTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fh.lib.FHSDK;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.album.RemoteShowVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 12: the player that a video row of the remote album opens. */
public class RemoteVideoPlayerTest extends DroneTestBase {
    /**
     * Created by openVideos; rows() and play read it, so openVideos must run first in each test.
     */
    private RemoteMediaActivity album;
    /**
     * The last start-for-result that play captured, kept so the album can receive the player's
     * result for exactly that intent.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void rowOpensPlayerThatDownloadsThenPlays() throws Exception {
        File card = openVideos();
        RemoteShowVideoActivity player = play(0);
        assertEquals("V1.mp4", text(player, R.id.tv_title));
        // Right after setup and idle, the thumb background must already hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) player.findViewById(R.id.thumb).getBackground()).getBitmap());

        player.findViewById(R.id.start_play).performClick();
        // The newest dialog after the click is taken as the download progress, and until polls
        // until it hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        until(() -> !progress.isShowing());
        File local = new File(LocalFileManager.getInstance().getMediaDir(), "V1.mp4");
        // Equal lengths show the whole card file was copied, not a partial download.
        assertEquals(new File(card, "V1.mp4").length(), local.length());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_download_percent)).getText().toString());
        // Reads the player view's private mUrl by reflection, so playback must point at the local
        // copy.
        assertEquals(local.getAbsolutePath(), ReflectionHelpers.getField(player.findViewById(R.id.player), "mUrl"));

        click(player, R.id.btn_download);
        assertEquals("File already downloaded", ShadowToast.getTextOfLatestToast());
        click(player, R.id.btn_info);
        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("V1.mp4", info.getTitle().toString());
        assertTrue(info.getMessage().toString().contains(local.getAbsolutePath()));
        click(player, R.id.btn_share);
        assertEquals("Make sure you are online", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(player, R.id.btn_back);
        assertClosedOk(player);
        // A second player checks that the system back button closes with RESULT_OK just as
        // btn_back does.
        player = play(0);
        player.onBackPressed();                       // the system back button
        assertClosedOk(player);
    }

    @Test
    public void deleteRefreshesAlbumAndDisconnectOrCardOutClosePlayer() throws Exception {
        File card = openVideos();
        RemoteShowVideoActivity player = play(1);
        click(player, R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The player finishes on its own after the confirmed delete, possibly later, so this polls
        // rather than asserting at once.
        until(player::isFinishing);
        assertClosedOk(player);
        assertFalse(new File(card, "V2.mp4").exists());
        // The adapter's static data drops from two entries to one before the album view is
        // refreshed.
        assertEquals(1, RemoteVideoAdapter.getData().size());
        // Feeding RESULT_OK back for the captured intent is what makes the album rebuild its rows,
        // checked after idle.
        shadowOf(album).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, rows().getChildCount());

        player = play(0);
        // FHSDK sends 2019 when no card folder exists, and 2016 clears its connected flag; the
        // player must close on either.
        FHSDK.deliverNotify(2019, null);
        idle();
        assertClosedOk(player);
        player = play(0);
        FHSDK.deliverNotify(2016, null);
        idle();
        assertClosedOk(player);
    }

    /** Connects, opens the album on its video page and waits for both thumbnails. */
    private File openVideos() throws Exception {
        // FHSDK.listMedia sorts by name, so row 0 is expected to be V1.mp4 and row 1 V2.mp4.
        File card = AlbumTest.card("V1.mp4", "V2.mp4");
        connect(0);
        album = Robolectric.buildActivity(RemoteMediaActivity.class).setup().get();
        album.findViewById(R.id.album_tab_video).performClick();
        // rows() is null until the video fragment has a view, so the condition checks it before
        // counting rows and row 1's thumbnail.
        until(() -> rows() != null && rows().getChildCount() == 2 && AlbumTest.thumb(rows(), 1) != null);
        return card;
    }

    private RecyclerView rows() {
        androidx.fragment.app.Fragment page = album.getSupportFragmentManager().findFragmentByTag("video");
        // Returns null rather than throwing while the "video" fragment or its view is not yet
        // built, so until can keep polling.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.content_rv);
    }

    /** Taps the row and starts the player it asks for. */
    private RemoteShowVideoActivity play(int row) {
        rows().getChildAt(row).performClick();
        started = shadowOf(album).getNextStartedActivityForResult();
        // The player must be started with REQUEST_CODE_REFRESH_DATA, the code whose result
        // refreshes the album.
        assertEquals(RemoteMediaActivity.REQUEST_CODE_REFRESH_DATA, started.requestCode);
        RemoteShowVideoActivity player = Robolectric.buildActivity(RemoteShowVideoActivity.class, started.intent).setup().get();
        idle();
        return player;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the looper's posted work so the click's effects are visible to the next assertion.
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertClosedOk(Activity a) {
        // Every way the player closes in these tests must finish it with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
