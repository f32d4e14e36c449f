package com.torrelin.kernel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.logan.camera.AlbumBean;
import com.torrelin.kernel.album.RemoteShowVideoActivity;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Video cells add the duration; a tap outside select mode opens the player for that row. */
public class RemoteVideoAdapter extends RemotePhotoAdapter {
    // The very list the fragment gave setNewData: RemoteShowVideoActivity reads and edits it.
    private static List<AlbumBean> data = new ArrayList<>();

    public RemoteVideoAdapter(Context context) {
        super(context);
    }

    public static List<AlbumBean> getData() {
        return data;
    }

    @Override
    public void setNewData(List<AlbumBean> newData) {
        data = newData;
        super.setNewData(newData);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        WifiDeviceAlbumBean device = list.get(position).getDeviceAlbumBean();
        if (device != null) {
            long s = device.getDuration() / 1000;
            holder.duration.setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
            holder.duration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onItemClick(int position) {
        // A placeholder has nothing to play yet.
        if (list.get(position).getDeviceAlbumBean() != null) {
            RemoteShowVideoActivity.show((Activity) context, position);
        }
    }
}
