/*
 * Shows the pictures stored on a Wi-Fi device in a six-column grid, fetching thumbnails only for
 * the rows on screen, and lets the user download selected originals to the local media directory
 * or delete them from the device. WifiDeviceAlbumUtils works asynchronously and reports back
 * through two main-looper handlers, told apart by msg.what codes: thumbnailHandler handles the
 * count and thumbnail results, and handler handles downloads, deletions and cancellation. Both
 * handlers share list, the AlbumBean rows in device index order that the adapter shows. Loading
 * starts with a picture count in onViewCreated, which fills placeholder rows, and scrolling then
 * calls loadFile for the visible range. After a download, delete or cancel, the list is sent to
 * other listeners as event 119 through EventDispatcher.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.CommonUtil;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;
import com.torrelin.kernel.adapter.MyGridLayoutManager;
import com.torrelin.kernel.adapter.RemotePhotoAdapter;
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

public class RemotePhotoFragment extends BaseFragment {
    private MyGridLayoutManager gridLayoutManager;
    private RemotePhotoAdapter imageAdapter;
    private List<AlbumBean> list = new ArrayList<>();
    /**
     * Directory where downloaded originals are written and where isDownloaded looks for them by
     * name. It is read once, when the fragment object is constructed.
     */
    private final String PHOTO_DIR = LocalFileManager.getInstance().getMediaDir();
    private DownloadFileDialog downloadDialog;//下载弹窗
    /**
     * Set to true when handler receives the cancel message, and checked by the loop in download
     * that collects the files to fetch.
     */
    private volatile boolean isDownloadCanceled = false; //是否取消下载
    /**
     * Sum of getSourceFileSize over the pictures queued by download. It is compared with free
     * storage and passed as the total to each progress callback.
     */
    private long downloadTotalSize = 0; //总下载文件大小
    /**
     * First row in the visible range that still has no thumbnail, set by isNeedDownloadThumbnail.
     * loadFile requests thumbnails from here rather than from the first visible row, so rows that
     * already have one are not fetched again.
     */
    private int currentIndex = 0;
    /**
     * Lets the first onScrolled call run loadFile once. RecyclerView also calls onScrolled with
     * zero deltas after a layout, so the first screen gets thumbnails without the user scrolling.
     */
    private boolean isFirstLoadFinish = false;
    /**
     * Becomes true once any thumbnail has arrived. While it is false, showing the fragment again
     * asks for the count and the thumbnails anew.
     */
    private boolean isLoadSuccess = false; //是否加载成功

    /**
     * Handles the picture count (9040), each thumbnail (9010), the end of a thumbnail batch (9015)
     * and failure (9020). It runs on the main looper, so it can change list and the adapter
     * directly.
     */
    private Handler thumbnailHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9010://图片下载完成
                    isLoadSuccess = true;
                    WifiDeviceAlbumBean deviceAlbumBean = (WifiDeviceAlbumBean) msg.obj;
                    DDLog.e("abc", "图片下载完成:" + deviceAlbumBean.toString());
                    // Thumbnail results are matched to rows by arg1, the picture's index on the
                    // device, so a batch still arriving after loadFile asked for another range
                    // fills its own rows. A result after the last row is dropped rather than
                    // written past the end.
                    if (msg.arg1 >= list.size()) {
                        return;
                    }
                    AlbumBean albumBean = list.get(msg.arg1);
                    albumBean.setDeviceAlbumBean(deviceAlbumBean);
                    isDownloaded(albumBean);//判断原图是否已经下载到本地
                    break;
                case 9040:
                    int albumItemCount = (int) msg.obj;//获取到的所有图片的数量
                    DDLog.e("abc", "获取所有图片数量：" + albumItemCount);
                    if (albumItemCount == 0) {
                        // With zero pictures only the loading dialog is closed, and list keeps
                        // whatever rows it already had.
                        RemoteMediaActivity.activity.dismissLoadingDialog();
                    } else {
                        // Replaces the rows with one empty placeholder per device picture, also when
                        // the count is asked again, so the grid can show every position before any
                        // thumbnail arrives. The placeholders get their WifiDeviceAlbumBean later,
                        // by index.
                        list.clear();
                        for (int i = 0; i < albumItemCount; i++) {
                            AlbumBean bean = new AlbumBean();
                            bean.setSelect(false);
                            bean.setDownload(false);
                            list.add(bean);
                        }
                        imageAdapter.setNewData(list);
                    }
                    break;
                case 9015:
                    DDLog.e("abc", "图片全部下载完成");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Rebinds the whole list when a batch ends, because the per-thumbnail case
                    // updates its row without notifying the adapter.
                    imageAdapter.setNewData(list);
                    break;
                case 9020:
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Leaving isLoadSuccess false makes onHiddenChanged fetch again when the page
                    // is shown. A failure after a thumbnail arrived retries the visible range
                    // once; a second failure waits for a scroll.
                    if (isLoadSuccess) {
                        isLoadSuccess = false;
                        loadFile();
                    }
                    DDLog.e("abc", "下载图片失败：");
                    break;
            }
        }
    };
    /**
     * Handles source-file downloads started by download, progress reports, deletions started by
     * delete, and cancellation. The download cases use downloadDialog, which download creates and
     * shows before it starts the transfer.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9010:
                    DDLog.e("abc", "下载单张图片");
                    WifiDeviceAlbumBean albumBean = (WifiDeviceAlbumBean) msg.obj;
                    //标记为已下载
                    hasDownload(albumBean);

                    insertAlbum(albumBean);

                    downloadDialog.getDownloadListener().onDownloadSingle();
                    break;
                case 9005:
                    // The progress value comes in msg.obj as an Integer, and the dialog gets it
                    // together with downloadTotalSize.
                    int currentSize = (int) msg.obj;
                    downloadDialog.getDownloadListener().onDownloadProgress(currentSize, downloadTotalSize);
                    break;
                case 9015:
                    DDLog.e("abc", "所有图片下载完成");
                    // Rebinds the grid so that the rows marked in hasDownload show as downloaded.
                    imageAdapter.setNewData(list);
                    downloadDialog.getDownloadListener().onDownloadEnd(null);
                    break;
                case 9020:
                    DDLog.e("abc", "下载图片失败: " + msg.obj);
                    downloadDialog.getDownloadListener().onDownloadError(null);
                    break;
                case 9025:
                    DDLog.e("abc", "成功删除一张图片");
                    WifiDeviceAlbumBean bean = (WifiDeviceAlbumBean) msg.obj;
                    // Each successful deletion arrives as its own message. It removes the local
                    // thumbnail and one row, but does not notify the adapter; the 9030 and 9035
                    // cases rebind later.
                    deletePhoto(bean);
                    break;
                case 9030:
                    DDLog.e("abc", "删除照片失败");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Rows of the pictures deleted before the failure are gone from list.
                    imageAdapter.setNewData(list);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9035:
                    DDLog.e("abc", "删除所有照片");
                    RemoteMediaActivity.activity.dismissLoadingDialog();
                    // Deletion has already removed rows in deletePhoto, shifting later positions,
                    // so the visible range is checked again for rows without a thumbnail.
                    currentIndex = 0;
                    loadFile();
                    imageAdapter.setNewData(list);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
                case 9045:
                    DDLog.e("abc", "中断下载");
                    // Cancellation leaves select mode and passes the current list to the
                    // listeners.
                    isDownloadCanceled = true;
                    imageAdapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                    break;
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can create them again when
     * restoring state.
     */
    public RemotePhotoFragment() {
        DDLog.e("TAG 反射无参构造函数");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the count is requested, because the 9040 reply calls
        // imageAdapter.setNewData.
        initView(view);
        RemoteMediaActivity.activity.showLoadingDialog();
        DDLog.e("获取图片数量");
        WifiDeviceAlbumUtils.getAllPictureCount(thumbnailHandler);//获取所有图片数量
    }

    private void initView(View view) {
        EmptyRecyclerView recyclerView = view.findViewById(R.id.content_rv);
        // Six columns; the spacing decoration is given the same span count, so the gaps match the
        // columns.
        gridLayoutManager = new MyGridLayoutManager(RemoteMediaActivity.activity, 6);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 5, false));
        imageAdapter = new RemotePhotoAdapter(RemoteMediaActivity.activity);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Thumbnails are requested only once scrolling stops, so a fling does not start a
                // request for every range it passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    DDLog.e("abc", "picture onScrollStateChanged");
                    loadFile();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isFirstLoadFinish) {
                    DDLog.e("abc", "picture onScrolled");
                    isFirstLoadFinish = true;
                    loadFile();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DDLog.e("abcd", "photoFragment hidden-> " + hidden);
        // This is called when the fragment is switched with show or hide. The retry runs only
        // while no thumbnail has loaded. loadFile works on the current rows, so its request may
        // come before the new count replaces them.
        if (!hidden) {
            if (!isLoadSuccess) {
                DDLog.e("abcd", "重新加载图片");
                WifiDeviceAlbumUtils.getAllPictureCount(thumbnailHandler);//获取所有图片数量
                loadFile();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the fragment resumes, so changes to list made while it was paused
        // are shown.
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: rows 12 to 23 are visible, so indexArray is {12, 24}. If rows 12 to 15 have
     * thumbnails and row 16 has none, currentIndex becomes 16 and the request covers 16 up to 24.
     * Nothing is requested when list is empty or no row is laid out.
     */
    private void loadFile() {
        int[] indexArray = getVisibleItems();
        if (indexArray != null && list != null && list.size() > 0) {
            int startIndex = indexArray[0];
            int endIndex = indexArray[1];
            if (isNeedDownloadThumbnail(list, startIndex, endIndex)) {
                DDLog.e("abc", "picture加载文件起始下标-》" + startIndex + ", 结束下标-》" + endIndex + ", 真正需要开始下载的下标-》" + currentIndex);
                RemoteMediaActivity.activity.showLoadingDialog();
                //可见范围内有需要加载的图片
                WifiDeviceAlbumUtils.downloadPictureThmToDirectory(LocalFileManager.getInstance().getThumbnailDir(), currentIndex, endIndex, thumbnailHandler);
            }
        }
    }

    /**
     * Returns the first visible position and the last visible position plus one, a half-open
     * range. It returns null when either position is negative, as happens before layout or with no
     * rows.
     */
    private int[] getVisibleItems() {
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        return firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0 ?
                new int[]{firstVisibleItemPosition, lastVisibleItemPosition + 1} : null;
    }

    private boolean isNeedDownloadThumbnail(List<AlbumBean> list, int startIndex, int endIndex) {
        // A range that reaches past the end of list, for example after rows were deleted, requests
        // nothing.
        if (startIndex >= list.size() || endIndex > list.size()) {
            return false;
        }
        for (int i = startIndex; i < endIndex; i++) {
            if (list.get(i).getDeviceAlbumBean() == null) {
                // A side effect: this sets currentIndex, which loadFile reads right after this
                // call returns true.
                currentIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in PHOTO_DIR for a file whose name exactly equals the picture's source file name. A
     * match marks the row downloaded and records its absolute path. Nothing changes when the
     * directory is missing or empty, because listFiles then returns null or an empty array.
     */
    private void isDownloaded(AlbumBean albumBean) {
        File file = new File(PHOTO_DIR);
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) return;
        for (int i = 0; i < files.length; i++) {
            File innerFile = files[i];
            if (albumBean.getDeviceAlbumBean().getSourceFileName().equals(innerFile.getName())) {
                albumBean.setDownload(true);
                albumBean.getDeviceAlbumBean().setLocalSourceFilePath(innerFile.getAbsolutePath());
                break;
            }
        }
    }

    /**
     * Only the first row with a matching name is updated. Rows still waiting for their thumbnail
     * have a null bean and are skipped. The path is built from PHOTO_DIR and the name.
     */
    private void hasDownload(WifiDeviceAlbumBean albumBean) {
        for (int i = 0; i < list.size(); i++) {
            WifiDeviceAlbumBean item = list.get(i).getDeviceAlbumBean();
            if (item == null) continue;
            if (item.getSourceFileName().equals(albumBean.getSourceFileName())) {
                File file = new File(PHOTO_DIR, item.getSourceFileName());
                item.setLocalSourceFilePath(file.getAbsolutePath());
                list.get(i).setDownload(true);
                break;
            }
        }
    }

    @Override
    public void setSelectMode(boolean isSelect) {
        if (imageAdapter != null) {
            imageAdapter.setSelectMode(isSelect);
        }
    }

    @Override
    public void insertAlbum(WifiDeviceAlbumBean albumBean) {
        // Tells the system media store about the new file, then rescans local photos on a separate
        // thread so the main-thread handler is not held up.
        MediaStoreUtil.refreshAlbum(RemoteMediaActivity.activity, albumBean.getLocalSourceFilePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalFileManager.getInstance().scanPhotos();
            }
        }).start();
    }

    @Override
    public void download() {
        // Example: five rows are selected and two are already local, so the dialog is sized for
        // three files. If all selected rows are local, only a toast is shown, singular when there
        // is exactly one. With nothing selected, no dialog opens.
        if (this.list.size() == 0) return;
        int listSize = this.list.size();
        downloadTotalSize = 0;
        int albumSelectedSize = 0;
        int albumDownloadedSize = 0;
        for (int i = 0; i < listSize; i++) {
            if (this.list.get(i).isSelect()) {
                albumSelectedSize++;
                if (this.list.get(i).isDownload()) {
                    albumDownloadedSize++;
                }
            }
        }
        if (albumSelectedSize == albumDownloadedSize && albumSelectedSize != 0) {
            ToastUtil.toast(RemoteMediaActivity.activity, getString(albumDownloadedSize == 1 ? R.string.dialog_file_is_downloaded : R.string.dialog_files_are_downloaded));
            return;
        }
        isDownloadCanceled = false;
        int willDownloadAlbumSize = albumSelectedSize - albumDownloadedSize;
        if (willDownloadAlbumSize > 0) {
            downloadDialog = new DownloadFileDialog(RemoteMediaActivity.activity, willDownloadAlbumSize, new DownloadFileDialog.CancelListener() {
                @Override
                public void onCancelClicked() {
                    WifiDeviceAlbumUtils.teardown();
                }

                @Override
                public void onDownloadFinished() {
                    imageAdapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                }

                @Override
                public void onDownloadError() {
                    imageAdapter.setSelectMode(false);
                    EventDispatcher.get().sendEvent(getMessage());
                }

                @Override
                public void onDownloadSingle() {
                }

                @Override
                public void noEnoughMemory() {
                    EventDispatcher.get().sendEvent(getMessage());
                }
            });
            downloadDialog.show();
            downloadDialog.getDownloadListener().onDownloadStart();
            List<WifiDeviceAlbumBean> downloadList = new ArrayList<>();
            for (int i = 0; i < this.list.size(); i++) {
                if (isDownloadCanceled) break;
                AlbumBean albumBean = this.list.get(i);
                WifiDeviceAlbumBean item = albumBean.getDeviceAlbumBean();
                // Rows without a device bean have no thumbnail yet, so they are left out of the
                // transfer and out of the size total.
                if (albumBean.isSelect() && !albumBean.isDownload() && item != null) {
                    downloadTotalSize += item.getSourceFileSize();
                    downloadList.add(item);
                }
            }
            isDownloadCanceled = false;
            DDLog.e("abc", "需要下载的图片数量：" + downloadList.size());

            // The transfer starts only when free storage is strictly greater than the total size.
            // Equal space counts as not enough, and the dialog reports this.
            boolean isFree = CommonUtil.getSDFreeSize_forByte() > downloadTotalSize;
            if (!isFree) {
                downloadDialog.getDownloadListener().notEnoughSpace();
                return;
            }

            WifiDeviceAlbumUtils.downloadPictureSourceFiles(downloadList, PHOTO_DIR, handler);
        }
    }

    @Override
    public void delete() {
        if (list == null || list.size() == 0) return;
        int size = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                size++;
            }
        }

        if (size > 0) {
            GeneralDialog dialog = new GeneralDialog(RemoteMediaActivity.activity, RemoteMediaActivity.activity.getString(R.string.dialog_delete_these_files), RemoteMediaActivity.activity.getString(R.string.dialog_delete_file_describe), null, new GeneralDialog.DialogListener() {
                @Override
                public void confirm() {
                    RemoteMediaActivity.activity.showLoadingDialog();
                    List<WifiDeviceAlbumBean> deleteList = new ArrayList<>();
                    for (AlbumBean item : list) {
                        if (item.isSelect() && item.getDeviceAlbumBean() != null) {
                            deleteList.add(item.getDeviceAlbumBean());
                        }
                    }
                    WifiDeviceAlbumUtils.deletePictureSourceFiles(deleteList, handler);
                }

                @Override
                public void cancel() {
                }
            });
            dialog.show();
        }
    }

    /**
     * Deletes the local thumbnail when it has a path, then removes the first row with the same
     * source file name. Removing through the iterator avoids a ConcurrentModificationException
     * while the loop walks the list.
     */
    private void deletePhoto(WifiDeviceAlbumBean bean) {
        if (!TextUtils.isEmpty(bean.getLocalThumPath())) {
            File file = new File(bean.getLocalThumPath());
            file.delete();
        }
        Iterator<AlbumBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AlbumBean albumBean = iterator.next();
            WifiDeviceAlbumBean item = albumBean.getDeviceAlbumBean();
            if (item == null) continue;
            if (item.getSourceFileName().equals(bean.getSourceFileName())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Builds event 119 carrying the list object itself, not a copy, so receivers see the same rows
     * this fragment keeps changing. A new Message is built on each call.
     */
    private Message getMessage() {
        Message message = new Message();
        message.obj = list;
        message.what = 119;
        return message;
    }

}
