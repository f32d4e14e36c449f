package com.logan.camera;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/**
 * One row of the remote album. Without a device bean it is a placeholder whose thumbnail has not
 * arrived yet.
 */
public class AlbumBean {
    private boolean select;
    private boolean download;
    private WifiDeviceAlbumBean deviceAlbumBean;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public WifiDeviceAlbumBean getDeviceAlbumBean() {
        return deviceAlbumBean;
    }

    public void setDeviceAlbumBean(WifiDeviceAlbumBean deviceAlbumBean) {
        this.deviceAlbumBean = deviceAlbumBean;
    }
}
