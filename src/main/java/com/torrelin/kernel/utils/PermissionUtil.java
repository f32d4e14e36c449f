/*
 * Each request answers the listener synchronously: true when the permission is already held, false
 * after launching the system request. The result of that request arrives in the activity, not
 * here. The location path also keeps one static dialog leading to the location settings, which
 * dismissToGpsSettingDialog closes and clears. Until then, that dialog holds a reference to the
 * activity.
 */
package com.torrelin.kernel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrelin.baselib.listener.SimpleResultListener;
import com.torrelin.kernel.R;

/** Granted permissions answer true at once; missing ones are requested and answer false. */
public class PermissionUtil {
    /**
     * Shared by both requests, so the result code alone does not tell which request answered.
     */
    private static final int REQUEST_CODE = 2019;
    private static AlertDialog gpsSettingDialog;

    public static void requestLocationPermission(final Activity activity, SimpleResultListener<Boolean> listener) {
        // Only fine location is checked, so a user who granted just coarse is asked again.
        if (!isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            // False means the request is pending, not denied; callers must act again after the
            // system result.
            listener.onResult(false);
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Permission alone gives no fix while the phone's location is off: offer its settings.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !activity.isFinishing()
                && (gpsSettingDialog == null || !gpsSettingDialog.isShowing())) {
            gpsSettingDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.tips_open_location)
                    .setPositiveButton(R.string.tips_settings, (d, w) ->
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        // Answers true even while the dialog is asking to turn location on.
        listener.onResult(true);
    }

    public static void dismissToGpsSettingDialog() {
        if (gpsSettingDialog != null && gpsSettingDialog.isShowing()) {
            gpsSettingDialog.dismiss();
        }
        gpsSettingDialog = null;
    }

    public static void requestStoragePermissionWithDialog(Activity activity, SimpleResultListener<Boolean> listener) {
        // From Android 10 the app's own media folders need no storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            listener.onResult(true);
            return;
        }
        // Asks for write and read together under the shared request code; only write is checked
        // above.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
        listener.onResult(false);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
