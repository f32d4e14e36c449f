/*
 * The inner listener turns download events into dialog updates and forwards them to the
 * CancelListener. End, error and no-space each dismiss the dialog before reporting. The cancel
 * button dismisses and reports a cancel. doneCount counts finished files for the title. Because
 * the dialog is not cancelable, these are the only ways it closes.
 */
package com.torrelin.kernel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;

/**
 * Progress of a download of fileCount files: which file, the percentage of all bytes, and a cancel
 * button. The caller feeds it through getDownloadListener(); the outcome goes to its CancelListener.
 */
public class DownloadFileDialog extends Dialog {
    private final int fileCount;
    private final CancelListener cancelListener;
    private final TextView tvTitle;
    private final TextView tvPercent;
    private final ProgressBar progressBar;
    /**
     * Files finished so far; the title names the file in progress, one past this count.
     */
    private int doneCount;

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart() {
            // Resets the count so a start event begins the title at the first file.
            doneCount = 0;
            showCount();
            onDownloadProgress(0, 0);
        }

        @Override
        public void onDownloadProgress(int current, long total) {
            // Uses long arithmetic and caps the result at 100. For example, 512 of 2048 bytes
            // gives 25, and a total of 0 gives 0.
            int percent = total > 0 ? (int) Math.min(100, current * 100L / total) : 0;
            progressBar.setProgress(percent);
            tvPercent.setText(percent + "%");
        }

        @Override
        public void onDownloadSingle() {
            // Moves the title on to the next file, then lets the caller react to the finished one.
            doneCount++;
            showCount();
            cancelListener.onDownloadSingle();
        }

        @Override
        public void onDownloadEnd(String msg) {
            dismiss();
            cancelListener.onDownloadFinished();
        }

        @Override
        public void onDownloadError(String msg) {
            dismiss();
            ToastUtil.toast(getContext(), getContext().getString(R.string.album_download_failed));
            cancelListener.onDownloadError();
        }

        @Override
        public void notEnoughSpace() {
            dismiss();
            ToastUtil.toast(getContext(), getContext().getString(R.string.toast_no_enough_memory));
            cancelListener.noEnoughMemory();
        }
    };

    public DownloadFileDialog(Context context, int fileCount, CancelListener cancelListener) {
        super(context);
        this.fileCount = fileCount;
        this.cancelListener = cancelListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_file);
        // Back and outside touches do not close it.
        setCancelable(false);
        tvTitle = findViewById(R.id.tv_download_title);
        tvPercent = findViewById(R.id.tv_download_percent);
        progressBar = findViewById(R.id.pb_download);
        findViewById(R.id.btn_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog itself stops nothing; stopping is left to the listener's
                // onCancelClicked.
                cancelListener.onCancelClicked();
            }
        });
    }

    private void showCount() {
        // The count is capped at fileCount: after all 3 of 3 files finish, the title stays at 3 of
        // 3 rather than 4.
        tvTitle.setText(getContext().getString(R.string.album_downloading, Math.min(doneCount + 1, fileCount), fileCount));
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public interface DownloadListener {
        void onDownloadStart();

        /** current bytes of total bytes. */
        void onDownloadProgress(int current, long total);

        void onDownloadSingle();

        void onDownloadEnd(String msg);

        void onDownloadError(String msg);

        void notEnoughSpace();
    }

    public interface CancelListener {
        void onCancelClicked();

        void onDownloadFinished();

        void onDownloadError();

        void onDownloadSingle();

        void noEnoughMemory();
    }
}
