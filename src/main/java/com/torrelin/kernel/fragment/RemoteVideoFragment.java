/*
 * Shows the camera's videos as a six-column grid backed by list, one AlbumBean row per device
 * video. Creating the view asks WifiDeviceAlbumUtils for the video count, and thumbnailHandler
 * answers by filling list with empty placeholder rows. Scroll callbacks then call loadFile, which
 * requests thumbnails for the visible range only, starting at its first row that still lacks one.
 * download and delete gather the selected rows' WifiDeviceAlbumBeans and hand them to
 * WifiDeviceAlbumUtils with handler, whose replies drive the progress dialog, the row flags and
 * the adapter on the main thread.
 */
package com.torrelin.kernel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.CommonUtil;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.MyGridLayoutManager;
import com.torrelin.kernel.adapter.RemoteVideoAdapter;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.utils.DDLog;
import com.torrelin.kernel.utils.MediaStoreUtil;
import com.torrelin.kernel.view.DownloadFileDialog;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.torrelin.kernel.view.widget.EmptyRecyclerView;
import com.torrelin.kernel.view.widget.GridSpacingItemDecoration;
import com.logan.camera.AlbumBean;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;
import com.valdelix.baselibrary.utils.WifiDeviceAlbumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 远程相册——视频列表
 */
public class RemoteVideoFragment extends BaseFragment {
    public final static String TAG = "abc";
    private RemoteVideoAdapter adapter;
    private MyGridLayoutManager gridLayoutManager;
    /**
     * Rows shown by the adapter. The 9040 reply creates them as placeholders, and thumbnail
     * replies fill them in place by index. The same instance is given to adapter.setNewData and is
     * sent as the obj of every getMessage event.
     */
    private List<AlbumBean> list = new ArrayList<>();
    /**
     * Created anew by each download batch. The download cases of handler call its listener, so
     * they rely on download having created it first.
     */
    private DownloadFileDialog downloadDialog;
    /**
     * Volatile because handler sets it on the main thread while download reads it in its
     * collection loop. download resets it to false both before and after collecting the beans.
     */
    private volatile boolean isDownloadCanceled = false;
    //视频目录
    private final String VIDEO_DIR = LocalFileManager.getInstance().getMediaDir();
    //需要下载的视频总大小
    private long downloadTotalSize = 0;
    //当前下载标记
    private int currentIndex = 0;
    //记录是否第一次加载完,默认false，没有加载或加载失败
    private boolean isFirstLoadFinish = false;
    /**
     * Set by the first thumbnail that arrives and cleared by a thumbnail failure. While it is
     * false, showing the fragment again reloads the count and the visible thumbnails.
     */
    private boolean isLoadSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to container.
        return inflater.inflate(R.layout.fragment_remote_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (RemoteMediaActivity.activity != null) {
            RemoteMediaActivity.activity.showLoadingDialog();
        }
        // Emptied so that the only rows are the ones the count reply builds. No thumbnail is
        // fetched until the grid lays out or scrolls.
        list.clear();
        WifiDeviceAlbumUtils.getAllVideoCount(thumbnailHandler);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DDLog.e("abcd", "videoFragment hidden-> " + hidden);
        // Reloads only when the fragment becomes visible and nothing has loaded yet. A fragment
        // that has already received a thumbnail is left as it is.
        if (!hidden && !isLoadSuccess) {
            DDLog.e("abcd", "重新加载视频");
            WifiDeviceAlbumUtils.getAllVideoCount(thumbnailHandler);
            loadFile();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DDLog.e("abc", "onResume-》" + RemoteVideoFragment.class.getSimpleName());
        // adapter is null if the view was never created. Otherwise every row is redrawn from the
        // current list flags.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        // Six columns, matched by the span count given to GridSpacingItemDecoration below.
        gridLayoutManager = new MyGridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 5, false));
        adapter = new RemoteVideoAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, loadFile checks whichever rows are now on screen, so
                // flinging past rows fetches nothing for them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动结束
                    DDLog.e("abc", "video onScrollStateChanged");
                    loadFile();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled after a layout that changes the visible
                // range. The first fill after the count reply therefore loads the first screen
                // without a user scroll, and the flag limits this path to once.
                if (!isFirstLoadFinish) {
                    DDLog.e("abc", "video onScrolled");
                    isFirstLoadFinish = true;
                    loadFile();
                }
            }
        });
    }

    /**
     * Bound to the main looper, so replies from the download and delete calls in
     * WifiDeviceAlbumUtils can touch views and list here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9005:
                    // obj carries an Integer progress value, passed to the dialog together with
                    // the batch total computed in download.
                    int progress = (Integer) msg.obj;
                    downloadDialog.getDownloadListener().onDownloadProgress(progress, downloadTotalSize);
                    break;
                case 9010:
                    WifiDeviceAlbumBean data = (WifiDeviceAlbumBean) msg.obj;
                    DDLog.e(TAG, "下载单个视频: " + data.toString());
                    //重置下载标记
                    hasDownload(data);
                    // Registers the saved file with the media store using the path carried in
                    // data, then counts one finished file in the dialog.
                    insertAlbum(data);
                    downloadDialog.getDownloadListener().onDownloadSingle();
                    break;
                case 9015:
                    DDLog.e(TAG, "所有视频下载完成");
                    // The adapter is refreshed only here, so rows marked downloaded during the
                    // batch show their new state at the end.
                    adapter.setNewData(list);
                    downloadDialog.getDownloadListener().onDownloadEnd(null);
                    break;
                case 9020:
                    DDLog.e(TAG, "下载视频失败: " + msg.obj);
                    // Rows marked before the error stay marked, and the adapter is not refreshed.
                    downloadDialog.getDownloadListener().onDownloadError(null);
                    break;
                case 9030:
                    DDLog.e(TAG, "删除照片失败");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Rows of the videos deleted before the failure are gone from list.
                    adapter.setNewData(list);
                    // Tells listeners the selection is over, carrying the rows that remain.
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9025:
                    DDLog.e(TAG, "成功删除一个视频");
                    WifiDeviceAlbumBean deleteBean = (WifiDeviceAlbumBean) msg.obj;
                    // Removes only the list entry and its local thumbnail. The adapter is
                    // refreshed by 9035 after the last deletion, or by 9030 when one fails.
                    deleteVideo(deleteBean);
                    break;
                case 9035:
                    DDLog.e(TAG, "删除所有视频");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    currentIndex = 0;
                    // Deletion removed rows, so other rows may now sit on screen. loadFile
                    // requests thumbnails for any visible row that still lacks one.
                    loadFile();
                    adapter.setNewData(list);
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9045:
                    DDLog.e(TAG, "视频中断下载 成功");
                    // Sets the flag that download's collection loop checks, then leaves select
                    // mode.
                    isDownloadCanceled = true;
                    adapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
            }
        }
    };

    private void loadFile() {
        // Example: rows 12 to 23 on screen give range {12, 24}.
        int[] range = getVisibleItems();
        if (range == null) {
            return;
        }
        // Fallback start. isNeedDownloadThumbnail overwrites currentIndex with the first row
        // lacking a bean whenever it returns true.
        currentIndex = range[0];
        // Example: rows 12 to 15 already have beans and row 16 has none, so currentIndex becomes
        // 16 and rows 16 up to range[1] are requested. Later rows are requested even if some of
        // them are already filled.
        boolean needDownloadThumbnail = isNeedDownloadThumbnail(list, range[0], range[1]);
        if (needDownloadThumbnail) {
            DDLog.e(TAG, "video加载文件起始下标-》" + range[0] + ", 结束下标-》" + range[1] + ", 真正需要开始下载的下标-》" + currentIndex);
            RemoteMediaActivity.activity.showLoadingDialog();
            WifiDeviceAlbumUtils.downloadVideoThmToDirectory(LocalFileManager.getInstance().getThumbnailDir(), currentIndex, range[1], thumbnailHandler);
        }
    }

    private int[] getVisibleItems() {
        // Both positions are -1 while no row is laid out. That case returns null, and loadFile
        // then does nothing.
        int top = gridLayoutManager.findFirstVisibleItemPosition();
        int bottom = gridLayoutManager.findLastVisibleItemPosition();
        if (top < 0 || bottom < 0) {
            return null;
        }
        // The upper bound is made exclusive: first 0 and last 17 give {0, 18}.
        return new int[]{top, bottom + 1};
    }

    private boolean isNeedDownloadThumbnail(List<AlbumBean> list, int top, int bottom) {
        // A range that reaches past list gives false. This happens when rows were removed after
        // layout, for example size 10 with range {4, 12}.
        if (list == null || list.size() == 0 || top >= list.size() || bottom > list.size()) {
            return false;
        }
        for (int i = top; i < bottom; i++) {
            WifiDeviceAlbumBean bean = list.get(i).getDeviceAlbumBean();
            if (bean == null) {
                //标记第一次下载的起始位置
                currentIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Has no explicit looper, so it uses the looper of the thread that constructs the fragment. It
     * shares list with handler.
     */
    private Handler thumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9010:
                    isLoadSuccess = true;
                    WifiDeviceAlbumBean bean = (WifiDeviceAlbumBean) msg.obj;
                    DDLog.e(TAG, "下载成功一个视频缩略图 -> " + bean.toString());
                    // A reply whose index lies past the current rows is dropped. This happens when
                    // list shrank after the request.
                    if (msg.arg1 >= list.size()) {
                        return;
                    }
                    // arg1 is the video's index on the device, which is its row, so a batch still
                    // arriving after loadFile asked for another range fills its own rows.
                    AlbumBean albumBean = list.get(msg.arg1);
                    albumBean.setDeviceAlbumBean(bean);
                    // Marks the row as downloaded when the media directory already holds a file
                    // with its source name.
                    isDownloaded(albumBean);
                    break;
                case 9015:
                    DDLog.e(TAG, "视频缩略图全部下载成功");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Single replies only fill beans. The grid is redrawn once, when the batch
                    // ends.
                    adapter.setNewData(list);
                    break;
                case 9020:
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // A failure after a thumbnail arrived retries the visible range once. It clears
                    // isLoadSuccess, so a second failure waits for a scroll, and showing the
                    // fragment again also triggers a reload.
                    if (isLoadSuccess) loadFile();
                    isLoadSuccess = false;
                    DDLog.e(TAG, "下载视频缩略图失败");
                    break;
                case 9040:
                    // obj is the Integer video count.
                    int size = (Integer) msg.obj;
                    DDLog.e(TAG, "视频缩略图总数 -》" + size);
                    if (size == 0) {
                        // A count of zero only hides the loading dialog and leaves list and the
                        // adapter unchanged.
                        RemoteMediaActivity.activity.dismissLoadingDialog();
                    } else {
                        // Replaces the rows with one placeholder per video reported, so row i
                        // stands for the i-th video, also when the count is asked again. Thumbnail
                        // download is started later by the scroll listener, not here.
                        list.clear();
                        for (int i = 0; i < size; i++) {
                            AlbumBean emptyBean = new AlbumBean();
                            emptyBean.setDownload(false);
                            emptyBean.setSelect(false);
                            list.add(emptyBean);
                        }
                        adapter.setNewData(list);
                    }
                    break;
            }
        }
    };

    /**
     * 检测视频重复性
     */
    private void isDownloaded(AlbumBean bean) {
        // A missing or unreadable directory makes listFiles return null, and the row then stays
        // unmarked. Only an exact file-name match counts.
        File mediaFile = new File(LocalFileManager.getInstance().getMediaDir());
        File[] files = mediaFile.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (bean.getDeviceAlbumBean().getSourceFileName().equals(file.getName())) {
                bean.setDownload(true);
                // Stops at the first match and records that file's absolute path as the local
                // copy.
                bean.getDeviceAlbumBean().setLocalSourceFilePath(file.getAbsolutePath());
                return;
            }
        }
    }

    @Override
    public void setSelectMode(boolean isSelect) {
        // Called before the view exists, this does nothing.
        if (adapter != null) {
            adapter.setSelectMode(isSelect);
        }
    }

    @Override
    public void insertAlbum(WifiDeviceAlbumBean deviceAlbumBean) {
        // The media store refresh runs on the calling thread. The local video rescan runs on a new
        // thread started for each call.
        MediaStoreUtil.refreshAlbum(RemoteMediaActivity.activity, deviceAlbumBean.getLocalSourceFilePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalFileManager.getInstance().scanVideos();
            }
        }).start();
    }

    /**
     * 下载选中视频
     */
    @Override
    public void download() {
        if (list.size() == 0) {
            return;
        }
        int size = list.size();
        downloadTotalSize = 0;
        //选中文件数量
        int selectCount = 0;
        //已经下载的数量
        int downloadCount = 0;
        // Example: 5 rows selected, 2 of them already downloaded, gives selectCount 5 and
        // downloadCount 2.
        for (int i = 0; i < size; i++) {
            if (list.get(i).isSelect()) {
                selectCount++;
                if (list.get(i).isDownload()) {
                    downloadCount++;
                }
            }
        }
        //不完全是已经下载的数量
        if (selectCount != downloadCount || selectCount == 0) {
            isDownloadCanceled = false;
            // Continuing the example, total is 3, the file count given to the dialog. With nothing
            // selected, total is 0 and nothing happens.
            int total = selectCount - downloadCount;
            if (total > 0) {
                downloadDialog = new DownloadFileDialog(RemoteMediaActivity.activity, total,
                        new DownloadFileDialog.CancelListener() {
                            @Override
                            public void onDownloadSingle() {

                            }

                            @Override
                            public void noEnoughMemory() {
                                EventDispatcher.get().sendEvent(getMessage());
                            }

                            @Override
                            public void onCancelClicked() {
                                // Stops the transfer. A successful stop is reported to handler.
                                WifiDeviceAlbumUtils.teardown();
                            }

                            @Override
                            public void onDownloadFinished() {
                                adapter.setSelectMode(false);
                                EventDispatcher.get().sendEvent(getMessage());
                            }

                            @Override
                            public void onDownloadError() {
                                adapter.setSelectMode(false);
                                EventDispatcher.get().sendEvent(getMessage());
                            }
                        });
                downloadDialog.show();
                downloadDialog.getDownloadListener().onDownloadStart();
                List<WifiDeviceAlbumBean> beans = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    if (isDownloadCanceled) {
                        break;
                    }
                    AlbumBean albumBean = list.get(i);
                    WifiDeviceAlbumBean deviceAlbumBean = list.get(i).getDeviceAlbumBean();
                    // Rows whose thumbnail reply has not arrived have no WifiDeviceAlbumBean and
                    // are not queued.
                    if (albumBean.isSelect() && !albumBean.isDownload() && deviceAlbumBean != null) {
                        downloadTotalSize += deviceAlbumBean.getSourceFileSize();
                        beans.add(deviceAlbumBean);
                    }
                }
                isDownloadCanceled = false;
                DDLog.e(TAG, "需要下载的视频数量：" + beans.size());
                // Free space must exceed the batch size. An equal value counts as not enough, and
                // the dialog shows its notEnoughSpace state while no transfer starts.
                if (CommonUtil.getSDFreeSize_forByte() <= downloadTotalSize) {
                    downloadDialog.getDownloadListener().notEnoughSpace();
                    return;
                }
                // Progress, per-file results, completion and errors all come back through handler.
                WifiDeviceAlbumUtils.downloadVideoSourceFiles(beans, VIDEO_DIR, handler);
            }
        } else {
            // Reached only when every selected row is already downloaded. A count of exactly one
            // picks the singular message.
            ToastUtil.toast(RemoteMediaActivity.activity, downloadCount == 1 ? getString(R.string.dialog_file_is_downloaded) : getString(R.string.dialog_files_are_downloaded));
        }
    }

    /**
     * 删除选中视频
     */
    @Override
    public void delete() {
        if (list == null || list.size() == 0) {
            return;
        }
        // 判断是否存在选中视频
        int total = 0;
        // Only counts selected rows here. The beans to delete are gathered once the user confirms.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                total++;
            }
        }
        if (total > 0) {
            // Nothing is deleted unless the user confirms in this dialog.
            new GeneralDialog(RemoteMediaActivity.activity,
                    RemoteMediaActivity.activity.getString(R.string.dialog_delete_these_files),
                    RemoteMediaActivity.activity.getString(R.string.dialog_delete_file_describe),
                    null,
                    new GeneralDialog.DialogListener() {
                        @Override
                        public void confirm() {
                            RemoteMediaActivity.activity.showLoadingDialog();
                            // Selected rows without a device bean are left out, since there is
                            // nothing to identify the file on the device.
                            List<WifiDeviceAlbumBean> deleteList = new ArrayList<>();
                            for (AlbumBean albumBean : list) {
                                WifiDeviceAlbumBean bean = albumBean.getDeviceAlbumBean();
                                if (albumBean.isSelect() && bean != null) {
                                    deleteList.add(bean);
                                }
                            }
                            // Each removed file is reported to handler separately. After that
                            // comes either an all-done reply or a failure reply.
                            WifiDeviceAlbumUtils.deleteVideoSourceFiles(deleteList, handler);
                        }

                        @Override
                        public void cancel() {
                        }
                    }).show();
        }
    }

    private void hasDownload(WifiDeviceAlbumBean bean) {
        for (int i = 0; i < list.size(); i++) {
            WifiDeviceAlbumBean rowBean = list.get(i).getDeviceAlbumBean();
            // Rows are matched by source file name, and only the first match is marked.
            if (rowBean != null && rowBean.getSourceFileName().equals(bean.getSourceFileName())) {
                // Builds the local path under the video directory from the file name.
                File file = new File(VIDEO_DIR, rowBean.getSourceFileName());
                rowBean.setLocalSourceFilePath(file.getAbsolutePath());
                list.get(i).setDownload(true);
                return;
            }
        }
    }

    private void deleteVideo(WifiDeviceAlbumBean bean) {
        // Deletes the local thumbnail only when the bean holds a path. The result of delete is
        // ignored.
        if (!TextUtils.isEmpty(bean.getLocalThumPath())) {
            File file = new File(bean.getLocalThumPath());
            file.delete();
        }
        // Removes through the iterator so the loop can keep iterating over list. Only the first
        // row with the same source name is removed.
        Iterator<AlbumBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AlbumBean albumBean = iterator.next();
            if (albumBean.getDeviceAlbumBean() != null &&
                    albumBean.getDeviceAlbumBean().getSourceFileName().equals(bean.getSourceFileName())) {
                iterator.remove();
                break;
            }
        }

    }


    private Message getMessage() {
        // Builds a new Message for each call, because a Message cannot be sent twice.
        Message msg = new Message();
        msg.obj = list;
        msg.what = 119;
        return msg;
    }
}
