/*
 * Hosts two album pages as fragments in one container and switches between them with hide and
 * show, so each page keeps its state. The photo page is created up front; the video page is
 * created on the first tap of its tab. After recreation both pages are found again by tag, and the
 * shown page is chosen by whether the video page is hidden. Select mode is held here and pushed to
 * every page that exists.
 */
package com.torrelin.kernel.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrelin.baselib.base.BaseActivity;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.torrelin.kernel.fragment.BaseFragment;
import com.torrelin.kernel.fragment.RemotePhotoFragment;
import com.torrelin.kernel.fragment.RemoteVideoFragment;

/**
 * The drone's SD-card album: a Photos and a Videos page, with select, download and delete for the
 * page shown. Event 119 (a page finished a download or delete) ends select mode.
 */
public class RemoteMediaActivity extends BaseActivity implements EventDispatcher.OnEventListener {
    // Left set after onDestroy: late album messages of the fragments still reach it.
    public static RemoteMediaActivity activity;
    /**
     * Request code checked in onActivityResult to refresh the video page.
     */
    public static final int REQUEST_CODE_REFRESH_DATA = 1001;
    private BaseFragment photoFragment;
    private BaseFragment videoFragment;
    /**
     * The page shown now; download, delete and tab colors all act on it.
     */
    private BaseFragment current;
    private TextView tabPhoto;
    private TextView tabVideo;
    private TextView btnSelect;
    /**
     * One flag for both pages; setSelectMode keeps the pages and the button text in step with it.
     */
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because restored fragments are recreated inside that call.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_media);
        tabPhoto = findViewById(R.id.album_tab_photo);
        tabVideo = findViewById(R.id.album_tab_video);
        btnSelect = findViewById(R.id.album_select);
        FragmentManager fm = getSupportFragmentManager();
        photoFragment = (BaseFragment) fm.findFragmentByTag("photo");
        videoFragment = (BaseFragment) fm.findFragmentByTag("video");
        // After recreation the video page counts as shown only if it exists and isn't hidden;
        // otherwise photo is used, and that may still be null here.
        current = videoFragment != null && !videoFragment.isHidden() ? videoFragment : photoFragment;
        if (photoFragment == null) {
            photoFragment = new RemotePhotoFragment();
            // commitNow adds the page at once, so it is attached before showTabs and the click
            // wiring run.
            fm.beginTransaction().add(R.id.album_container, photoFragment, "photo").commitNow();
            current = photoFragment;
        }
        showTabs();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.album_tab_photo) {
                    showPage(photoFragment);
                } else if (id == R.id.album_tab_video) {
                    showPage(videoFragment);
                } else if (id == R.id.album_select) {
                    setSelectMode(!selectMode);
                } else if (id == R.id.album_download) {
                    current.download();
                } else if (id == R.id.album_delete) {
                    current.delete();
                } else if (id == R.id.album_back) {
                    onBackPressed();
                }
            }
        };
        // One listener serves every button and dispatches on the view id.
        for (int id : new int[]{R.id.album_tab_photo, R.id.album_tab_video, R.id.album_select, R.id.album_download, R.id.album_delete, R.id.album_back}) {
            findViewById(id).setOnClickListener(click);
        }
        // Registers for event 119; it is unregistered in onDestroy.
        EventDispatcher.get().registerEvent(this);
    }

    /** The video page is added only when first shown, so its first count request is its only one. */
    private void showPage(BaseFragment page) {
        // A null page means the video page doesn't exist yet; null never matches current, so the
        // call falls through to creating it.
        if (page != null && page == current) return;
        // Switching pages ends selection and clears the checks on both pages.
        setSelectMode(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().hide(current);
        if (page == null) {
            // Only the video tab can pass null, because the photo page is created in onCreate. The
            // new page is stored so later taps show it instead of making another.
            videoFragment = page = new RemoteVideoFragment();
            ft.add(R.id.album_container, page, "video");
        } else {
            ft.show(page);
        }
        ft.commitNow();
        current = page;
        showTabs();
    }

    private void showTabs() {
        tabPhoto.setTextColor(current == photoFragment ? Color.WHITE : Color.GRAY);
        // Both colors depend on the photo page, so any page that isn't photo is treated as video.
        tabVideo.setTextColor(current == photoFragment ? Color.GRAY : Color.WHITE);
    }

    private void setSelectMode(boolean select) {
        selectMode = select;
        btnSelect.setText(select ? R.string.album_cancel : R.string.album_select);
        // The null checks cover the video page, which doesn't exist until its tab is first shown.
        if (photoFragment != null) photoFragment.setSelectMode(select);
        if (videoFragment != null) videoFragment.setSelectMode(select);
    }

    @Override
    public void onEvent(Message msg) {
        // 119 is sent when a page finishes a download or delete.
        if (msg.what == 119) {
            setSelectMode(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player changed the shared video list (downloaded or deleted an entry).
        if (requestCode == REQUEST_CODE_REFRESH_DATA && videoFragment != null) {
            // Sends the current select mode to the video page again, as its refresh.
            videoFragment.setSelectMode(selectMode);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set after super, so it applies to the transition of the finishing
        // screen.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.trans_out_bottom_gallery);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.get().unRegisterEvent(this);
    }
}
