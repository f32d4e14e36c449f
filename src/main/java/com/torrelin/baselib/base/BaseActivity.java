/*
 * Base activity that can toggle the full-screen flag and shows one lazily created loading dialog.
 * The dialog is dismissed when the activity is destroyed.
 */
package com.torrelin.baselib.base;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valdelix.baselibrary.widgets.LoadingDialog;

public class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    /** Call before setContentView. */
    public void setStateBarShow(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Showing a dialog on a finishing activity can fail with a bad window token, so that case
        // is skipped.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
