/*
 * Binds album rows to grid cells and keeps select mode as one flag for the whole adapter.
 * setNewData stores the given list reference without copying it, so caller and adapter share the
 * same entries. Selection lives on each AlbumBean, which is why leaving select mode walks the list
 * to clear the flags. A tap reads the holder's current position and either toggles that row and
 * redraws only its cell, or passes the position to onItemClick, an empty hook for subclasses.
 */
package com.torrelin.kernel.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.logan.camera.AlbumBean;
import com.torrelin.kernel.R;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the remote album: the thumbnail (grey until it arrives), a downloaded mark and, in
 * select mode, a check box. A tap in select mode toggles the row.
 */
public class RemotePhotoAdapter extends RecyclerView.Adapter<RemotePhotoAdapter.Holder> {
    protected final Context context;
    /**
     * Starts empty so getItemCount works before any data arrives; setNewData replaces this list
     * rather than filling it.
     */
    protected List<AlbumBean> list = new ArrayList<>();
    private boolean selectMode;

    public RemotePhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * data must be non-null, since getItemCount and binding read it directly.
     */
    public void setNewData(List<AlbumBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    /** Leaving select mode clears every selection. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            for (AlbumBean bean : list) bean.setSelect(false);
        }
        // Redraws every cell, because each check box's visibility depends on the mode.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_remote_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        AlbumBean bean = list.get(position);
        WifiDeviceAlbumBean device = bean.getDeviceAlbumBean();
        String thumb = device == null ? null : device.getLocalThumPath();
        // A row with no device data or no local thumbnail path gets no bitmap; decodeFile also
        // returns null for a file it can't read, which clears the image too.
        holder.thumb.setImageBitmap(TextUtils.isEmpty(thumb) ? null : BitmapFactory.decodeFile(thumb));
        holder.downloaded.setVisibility(bean.isDownload() ? View.VISIBLE : View.GONE);
        holder.select.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are recycled; otherwise a check box would keep another
        // row's state.
        holder.select.setChecked(bean.isSelect());
        // Hidden here; the video subclass shows it again after calling this method.
        holder.duration.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, because rows can move
                // after binding. NO_POSITION, or a position past a list that has shrunk, drops the
                // tap.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION || pos >= list.size()) return;
                if (selectMode) {
                    list.get(pos).setSelect(!list.get(pos).isSelect());
                    notifyItemChanged(pos);
                } else {
                    onItemClick(pos);
                }
            }
        });
    }

    /**
     * Empty here; it is called only for taps outside select mode, with a position already checked
     * against the list size.
     */
    protected void onItemClick(int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the four child views so each bind doesn't search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView downloaded;
        final CheckBox select;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_album_thumb);
            downloaded = view.findViewById(R.id.iv_album_downloaded);
            select = view.findViewById(R.id.cb_album_select);
            duration = view.findViewById(R.id.tv_album_duration);
        }
    }
}
