package com.torrelin.kernel.fragment;

import androidx.fragment.app.Fragment;

import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

/** A page of the remote album; RemoteMediaActivity drives it through these calls. */
public abstract class BaseFragment extends Fragment {

    public abstract void setSelectMode(boolean isSelect);

    /** Makes a newly downloaded file known to the phone's gallery. */
    public abstract void insertAlbum(WifiDeviceAlbumBean albumBean);

    /** Downloads the selected files. */
    public abstract void download();

    /** Deletes the selected files from the drone after a confirmation. */
    public abstract void delete();
}
