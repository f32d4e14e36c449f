/*
 * Fills a reusable AlertDialog with one album bean's details. Call setMediaInfo before show,
 * because the dialog starts with no title or message.
 */
package com.torrelin.kernel.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.torrelin.kernel.R;
import com.valdelix.baselibrary.model.WifiDeviceAlbumBean;

import java.util.Locale;

/** Name, size, length and local copy of one album file. */
public class MediaInfoDialog {
    private final Context context;
    private final AlertDialog dialog;

    public MediaInfoDialog(Context context) {
        this.context = context;
        // Only an OK button, which just dismisses.
        dialog = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null).create();
    }

    public void setMediaInfo(WifiDeviceAlbumBean bean) {
        // Milliseconds are cut to whole seconds and shown as minutes:seconds with no hour field:
        // 125000 ms gives "02:05" and 3725000 ms gives "62:05".
        long s = bean.getDuration() / 1000;
        String local = bean.getLocalSourceFilePath();
        dialog.setTitle(bean.getSourceFileName());
        dialog.setMessage(context.getString(R.string.album_info,
                Formatter.formatFileSize(context, bean.getSourceFileSize()),
                String.format(Locale.US, "%02d:%02d", s / 60, s % 60),
                TextUtils.isEmpty(local) ? context.getString(R.string.album_not_downloaded) : local));
    }

    public void show() {
        dialog.show();
    }
}
