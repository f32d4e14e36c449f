/*
 * Shows one video from a device album list, either playing a downloaded local copy or letting the
 * user download it over Wi-Fi first. The activity reads the list from RemoteVideoAdapter at the
 * index passed in by show. initPlayer builds the player controls, and init then wires the buttons
 * on those controls. Downloads and deletes go through WifiDeviceAlbumUtils, and their results come
 * back as messages to the main-looper handler. A finished download marks the matching entry as
 * downloaded and starts playback; a successful delete removes the entry and closes the screen with
 * RESULT_OK so the caller can refresh its list.
 */
package com.torrelin.kernel.album;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseActivity;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.listener.SimpleResultListener;
import com.torrelin.baselib.share2.FileUtil;
import com.torrelin.baselib.share2.Share2;
import com.torrelin.baselib.utils.CommonUtil;
import com.torrelin.baselib.utils.FormatUtil;
import com.torrelin.baselib.utils.NetworkUtils;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.utils.MediaStoreUtil;
import com.torrelin.kernel.utils.PermissionUtil;
import com.torrelin.kernel.view.DownloadFileDialog;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.torrelin.kernel.view.dialog.MediaInfoDialog;
import com.logan.camera.AlbumBean;
import com.logan.camera.data.MediaInfoData;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.DIYVodControlView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

public class RemoteShowVideoActivity extends BaseActivity implements EventDispatcher.OnEventListener {
    private VideoView videoPlayer;
    private DIYVodControlView vodControlView;
    private PrepareView prepareView;
    private ImageView thumbNail;
    private boolean deleteSuccess = false;
    private boolean isDownloadDismiss = false;
    private boolean isUserPause = false;
    /**
     * Set when Share is tapped on a file that is not yet downloaded; onDownloadFinished shares and
     * clears it, and cancelling the download clears it.
     */
    private boolean isNeedShare = false;
    private boolean isRemoteFile = false;
    private boolean isFromUsb = false;
    /**
     * Index into data taken from the intent extra, defaulting to 0; the progress case of handler
     * also reads the file size through it.
     */
    private int curIndex = 0;
    private int position;
    protected LinearLayout layoutMain;
    /**
     * Download target directory; share() builds its file from the same media directory plus the
     * source file name.
     */
    private final String VIDEO_DIR = LocalFileManager.getInstance().getMediaDir();
    private ImageView btnBack;
    private ImageView btnInfo;
    private ImageView btnShare;
    private ImageView btnDownload;
    private ImageView btnDelete;
    private TextView tvTitle;
    private AlbumBean albumBean;
    /**
     * Holds the local source file when the entry is downloaded, otherwise the thumbnail path until
     * hasDownload replaces it.
     */
    private String path;
    private String title;
    private MediaInfoData mediaInfoData;
    private MediaInfoDialog mediaInfoDialog;
    /**
     * List returned by RemoteVideoAdapter.getData(); hasDownload updates entries here, so init
     * must have run before any download result arrives.
     */
    private List<AlbumBean> data;
    /**
     * Created in download(); the progress, finish and error cases of handler dereference it, so
     * they rely on download() having run.
     */
    private DownloadFileDialog downloadDialog;
    /**
     * Bound to the main looper, so results from the download and delete calls update views on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9005:  //下载中
                    // msg.obj is unboxed straight to int, so this case expects an Integer payload.
                    int progress = (int) msg.obj;
                    DDLog.e("abc", "下载进度：" + progress);
                    // The progress message carries the bytes copied so far, so the total size is
                    // read from the entry at curIndex, which is the entry being downloaded.
                    long fileSize = data.get(curIndex).getDeviceAlbumBean().getSourceFileSize();
                    downloadDialog.getDownloadListener().onDownloadProgress(progress, fileSize);
                    break;
                case 9010:  //下载完成
                    // hasDownload runs before the dialog is told the download ended, so the
                    // entry's local path and flag are already set when the dialog reacts.
                    WifiDeviceAlbumBean deviceAlbumBean = (WifiDeviceAlbumBean) msg.obj;
                    //下载完成一个文件
                    hasDownload(deviceAlbumBean);
                    downloadDialog.getDownloadListener().onDownloadEnd(null);
                    DDLog.e("abc", "下载视频完成: " + deviceAlbumBean.toString());
                    break;
                case 9020:
                    downloadDialog.getDownloadListener().onDownloadError(null);
                    DDLog.e("abc", "下载视频失败: " + msg.obj);
                    break;
                case 9030:
                    DDLog.e("abc", "删除失败：");
                    // On delete failure only the loading dialog closes; the entry and the screen
                    // stay as they were.
                    dismissLoadingDialog();
                    break;
                case 9025:
                    DDLog.e("abc", "删除成功：");
                    ToastUtil.showImageTop(RemoteShowVideoActivity.this, getString(R.string.toast_delete_success), R.mipmap.icon_toast_successful);
                    WifiDeviceAlbumBean deleteBean = (WifiDeviceAlbumBean) msg.obj;
                    // The local thumbnail and the list entry are removed before finishing, so the
                    // RESULT_OK return lets the list screen refresh without this file.
                    hasDeleted(deleteBean);
                    dismissLoadingDialog();
                    finishActivity();
                    break;
                case 9045:
                    DDLog.e("abc", "视频源文件中断下载成功");
                    break;
            }
        }
    };
    /**
     * Passed to Share2 so onActivityResult can recognise a return from the share chooser.
     */
    private final int REQUEST_CODE_SHARE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBarShow(false);
        setContentView(R.layout.activity_test_player);
        videoPlayer = findViewById(R.id.player);
        layoutMain = findViewById(R.id.layout_main);
        // initPlayer must run before init, because init uses the buttons, thumbNail and
        // vodControlView that initPlayer looks up.
        initPlayer();
        init(getIntent());
        // Registration lets onEvent close this screen; onDestroy unregisters it.
        EventDispatcher.get().registerEvent(this);
    }

    /**
     * The position must index RemoteVideoAdapter's data; starting for a result with
     * REQUEST_CODE_REFRESH_DATA lets the caller reload after finishActivity sets RESULT_OK.
     */
    public static void show(Activity context, int position) {
        Intent intent = new Intent(context, RemoteShowVideoActivity.class);
        intent.putExtra("NOW_INDEX", position);
        context.startActivityForResult(intent, RemoteMediaActivity.REQUEST_CODE_REFRESH_DATA);
        context.overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
    }

    private void init(final Intent intent) {
        curIndex = intent.getIntExtra("NOW_INDEX", 0);
        data = RemoteVideoAdapter.getData();
        // A missing extra falls back to index 0, and an index outside the list throws here before
        // any view is bound.
        albumBean = data.get(curIndex);
        if (albumBean == null) {
            return;
        }
        // A downloaded entry plays its local source and greys out the download button; any other
        // entry shows its thumbnail as the cover and waits for a download.
        if (albumBean.isDownload()) {
            path = albumBean.getDeviceAlbumBean().getLocalSourceFilePath();
            btnDownload.setImageResource(R.mipmap.img_mark_already_downloaded);
            btnDownload.setAlpha(0.4f);
            //解析本地视频源的数据
            parseLocalVideoMeta(albumBean);
        } else {
            path = albumBean.getDeviceAlbumBean().getLocalThumPath();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
            thumbNail.setBackgroundDrawable(drawable);
            //Set up listener for the play button.
            vodControlView.bringToFront();
            vodControlView.setVodListener(new DIYVodControlView.OnVodControllerListener() {
                @Override
                public void onPlayButtonClicked() {
                    // The play button only starts a download while the prepare view is still
                    // showing, that is, before any playback has begun.
                    if (prepareView.getVisibility() == View.VISIBLE) {
                        download();
                    }
                }
            });
        }
        title = albumBean.getDeviceAlbumBean().getSourceFileName();
        tvTitle.setText(title);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMediaInfo();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share and Download both need storage permission; sharing a file that is not yet
                // downloaded downloads it first and leaves the share to onDownloadFinished.
                PermissionUtil.requestStoragePermissionWithDialog(RemoteShowVideoActivity.this, new SimpleResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            if (albumBean.isDownload()) {
                                share();
                            } else {
                                isNeedShare = true;
                                download();
                            }
                        }
                    }
                });
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestStoragePermissionWithDialog(RemoteShowVideoActivity.this, new SimpleResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            download();
                        }
                    }
                });
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Playback starts here only for downloaded entries; the others start in hasDownload once
        // their file arrives.
        if (albumBean.isDownload()) {
            videoPlayer.setUrl(path);
            videoPlayer.start();
        }
    }

    private void initPlayer() {
        // The controller stacks a prepare view holding the cover and start button, a completion
        // view, a gesture view and the custom control bar with the toolbar buttons; automatic
        // orientation switching is turned off.
        StandardVideoController controller = new StandardVideoController(this);
        controller.setEnableOrientation(false);
        prepareView = new PrepareView(this);//准备播放界面
        prepareView.setClickStart();
        thumbNail = prepareView.findViewById(R.id.thumb);//封面图
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this));//自动完成播放界面
        controller.addControlComponent(new GestureView(this));//滑动控制视图
        vodControlView = new DIYVodControlView(this);//点播控制条
        controller.addControlComponent(vodControlView);
        btnBack = vodControlView.findViewById(R.id.btn_back);
        btnInfo = vodControlView.findViewById(R.id.btn_info);
        btnShare = vodControlView.findViewById(R.id.btn_share);
        btnDownload = vodControlView.findViewById(R.id.btn_download);
        btnDelete = vodControlView.findViewById(R.id.btn_delete);
        tvTitle = vodControlView.findViewById(R.id.tv_title);
        // The cover's start button always goes to download(), which only shows a toast for a file
        // that is already downloaded.
        prepareView.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        controller.setGestureEnabled(true);
        videoPlayer.setVideoController(controller);
        videoPlayer.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                DDLog.e("player state:" + playState);
                // Every playback error shows the same network hint, whatever its cause.
                if (playState == VideoView.STATE_ERROR) {
                    ToastUtil.toast(RemoteShowVideoActivity.this, RemoteShowVideoActivity.this.getResources().getString(R.string.please_check_the_network));
                }
            }
        });
        videoPlayer.setPlayerFactory(ExoMediaPlayerFactory.create());
    }

    /***
     * 分享
     */
    private void share() {
        // With the device Wi-Fi connected or a negative network state, only an informational
        // dialog appears and nothing is shared.
        if (PhoneConfig.isConnectFlightWifi() || NetworkUtils.getNetworkState(this) < 0) {
            //连接飞机wifi或者断网状态
            new GeneralDialog(this, getResources().getString(R.string.txt_dialog_make_sure_internet_title),
                    getResources().getString(R.string.txt_dialog_make_sure_internet_detail),
                    new GeneralDialog.ClickConfirmListener() {
                        @Override
                        public void confirm() {

                        }
                    }).show();
        } else {
            // The shared file is rebuilt from the media directory and the source file name rather
            // than from path, so it only exists if the download saved it there under that name.
            File file = new File(LocalFileManager.getInstance().getMediaDir(), albumBean.getDeviceAlbumBean().getSourceFileName());
            Share2.Builder builder = new Share2.Builder(RemoteShowVideoActivity.this)
                    .setContentType("video/*")
                    .setTitle("SHARE WITH FRIENDS")
                    .setIsSingle(true)
                    .setOnActivityResult(REQUEST_CODE_SHARE)
                    .setShareFileUri(FileUtil.getFileUri(this, "*/*", file));
            Share2 share = builder.build();
            share.shareBySystem();
        }
    }

    /***
     * 显示媒体信息
     */
    private void showMediaInfo() {
        // A new dialog is built on each tap and filled from the device album bean, not from
        // mediaInfoData.
        MediaInfoDialog mediaInfoDialog = new MediaInfoDialog(this);
        mediaInfoDialog.setMediaInfo(albumBean.getDeviceAlbumBean());
        mediaInfoDialog.show();
    }

    /****
     * 删除文件
     */
    private void delete() {
        // On confirm, a one-item list goes to WifiDeviceAlbumUtils, and the outcome comes back to
        // handler as the delete success or failure case.
        new GeneralDialog(this, getString(R.string.dialog_delete_this_file),
                getString(R.string.dialog_delete_file_describe),
                null,
                new GeneralDialog.DialogListener() {
                    @Override
                    public void confirm() {
                        showLoadingDialog();
                        List<WifiDeviceAlbumBean> deleteList = new ArrayList<>();
                        deleteList.add(albumBean.getDeviceAlbumBean());
                        WifiDeviceAlbumUtils.deleteVideoSourceFiles(deleteList, handler);
                    }

                    @Override
                    public void cancel() {

                    }
                }).show();
    }

    /***
     * 下载
     */
    private void download() {
        // Already-downloaded entries stop here with a toast, so repeated taps on play, share or
        // download never start a second transfer.
        if (albumBean.isDownload()) {
            //已经下载过了
            ToastUtil.toast(this, getString(R.string.dialog_file_is_downloaded));
            return;
        }
        //查看磁盘空间
        List<WifiDeviceAlbumBean> downloadList = new ArrayList<>();
        downloadList.add(albumBean.getDeviceAlbumBean());
        DDLog.e("TAG  判断内存大小： " + CommonUtil.getSDFreeSize_forByte() + ", 文件大小-> " + albumBean.getDeviceAlbumBean().getSourceFileSize());
        // Free space must be strictly larger than the file; for example, 500 free bytes with a
        // 500-byte file is refused.
        if (CommonUtil.getSDFreeSize_forByte() <= albumBean.getDeviceAlbumBean().getSourceFileSize()) {
            //磁盘容量不足
            ToastUtil.toast(RemoteShowVideoActivity.this, RemoteShowVideoActivity.this.getString(R.string.toast_no_enough_memory));
            return;
        }
        // The dialog is created for a single file, and its listener runs the follow-up steps for
        // this screen.
        downloadDialog = new DownloadFileDialog(RemoteShowVideoActivity.this, 1, new DownloadFileDialog.CancelListener() {
            @Override
            public void onCancelClicked() {
                isNeedShare = false;
                // Cancelling stops the transfer and drops any pending share, so a later finish
                // will not open the chooser.
                WifiDeviceAlbumUtils.teardown();
            }

            @Override
            public void noEnoughMemory() {

            }

            @Override
            public void onDownloadFinished() {
                // The pending share runs first, then the media store is told about the new local
                // file so gallery apps can see it.
                if (isNeedShare) {
                    isNeedShare = false;
                    share();
                }
                WifiDeviceAlbumBean wifiDeviceAlbumBean = albumBean.getDeviceAlbumBean();
                MediaStoreUtil.refreshAlbum(RemoteShowVideoActivity.this, wifiDeviceAlbumBean.getLocalSourceFilePath());
            }

            @Override
            public void onDownloadError() {
            }

            @Override
            public void onDownloadSingle() {
            }
        });
        // The dialog is shown and started before the transfer begins, so the first progress
        // message finds downloadDialog ready.
        downloadDialog.show();
        downloadDialog.getDownloadListener().onDownloadStart();
        WifiDeviceAlbumUtils.downloadVideoSourceFiles(downloadList, VIDEO_DIR, handler);
    }

    /***
     * 已经下载了
     */
    private void hasDownload(WifiDeviceAlbumBean wifiDeviceAlbumBean) {
        //更新album的数据
        for (AlbumBean albumBean : data) {
            // Entries without a device bean are skipped, so a name comparison is never made on
            // them.
            if (albumBean.getDeviceAlbumBean() == null) continue;
            if (albumBean.getDeviceAlbumBean().getSourceFileName().equals(wifiDeviceAlbumBean.getSourceFileName())) {
                albumBean.setDownload(true);
                albumBean.getDeviceAlbumBean().setLocalSourceFilePath(wifiDeviceAlbumBean.getLocalSourceFilePath());
                break;
            }
        }
        btnDownload.setImageResource(R.mipmap.img_mark_already_downloaded);
        btnDownload.setAlpha(0.4f);
        path = wifiDeviceAlbumBean.getLocalSourceFilePath();
        videoPlayer.setUrl(path);
        videoPlayer.start();
    }

    /***
     * 已经删除了
     */
    private void hasDeleted(WifiDeviceAlbumBean wifiDeviceAlbumBean) {
        // The thumbnail file is deleted only when a path is set; the entry is removed from the
        // adapter list by identity with the current albumBean.
        if (!TextUtils.isEmpty(wifiDeviceAlbumBean.getLocalThumPath())) {
            new File(wifiDeviceAlbumBean.getLocalThumPath()).delete();
        }
        RemoteVideoAdapter.getData().remove(albumBean);
    }

    /**
     * Closing always reports RESULT_OK and uses the slide-out animation that matches the one used
     * by show.
     */
    private void finishActivity() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.trans_out_bottom_gallery);
    }


    /**
     * Fills mediaInfoData from the local file's name, size and modification time, the bean's
     * duration divided by 1000, and the width and height read by MediaMetadataRetriever.
     */
    private void parseLocalVideoMeta(AlbumBean videoBean) {
        // release() declares a checked exception on newer SDKs; it is rethrown unchecked
        try {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                mediaInfoData = new MediaInfoData();
                File file = new File(path);
                mediaInfoData.setFilename(file.getName());
                mediaInfoData.setFilesize(file.length());//bytes
                long lastModify = file.lastModified();
                mediaInfoData.setCreatetime(FormatUtil.formatCreateTime(lastModify));
                retriever.setDataSource(path);
                mediaInfoData.setFiletime(videoBean.getDeviceAlbumBean().getDuration() / 1000);
                String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // If the width or height metadata is missing, parseInt throws
                // NumberFormatException, and the catch below leaves mediaInfoData null.
                mediaInfoData.setWidth(Integer.parseInt(strWidth));
                mediaInfoData.setHeight(Integer.parseInt(strHeight));
            } catch (Exception e) {
                mediaInfoData = null;
                DDLog.e("DDLog", "获取视频信息出错 ：" + e.getMessage());
            } finally {
                // release runs on both the success and the failure path, so the retriever is freed
                // even when reading metadata fails.
                retriever.release();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the share chooser in portrait, the screen is put back into
        // landscape.
        if (requestCode == REQUEST_CODE_SHARE && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onEvent(Message msg) {
        switch (msg.what) {
            // Event 99 closes the screen; event 133 first shows the SD removal prompt and then
            // closes it.
            case 99:
                finishActivity();
                break;
            case 133:
                ToastUtil.showImageLeft(this, getString(R.string.toast_prompt), getString(R.string.sd_pullout), R.mipmap.icon_toast_prompt_sd);
                finishActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            // Playback follows the activity lifecycle: it resumes here and pauses in onPause.
            videoPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.get().unRegisterEvent(this);
        // A download still running stops, and its results no longer reach this screen.
        WifiDeviceAlbumUtils.teardown();
        // Pending handler messages are dropped so no download or delete case runs after the player
        // below is released.
        handler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first. The activity closes, as every exit does through
        // finishActivity with RESULT_OK, only if the player does not consume it.
        if (videoPlayer == null || !videoPlayer.onBackPressed()) {
            // finishActivity also runs when videoPlayer is null, so the screen can still be
            // closed.
            finishActivity();
        }
    }

    /**
     * T is inferred at the call site, so the caller need not declare the checked type; the cast is
     * erased at runtime, so the original throwable propagates unchanged and unwrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
