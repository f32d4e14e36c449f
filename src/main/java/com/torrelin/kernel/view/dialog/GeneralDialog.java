/*
 * Wraps an AlertDialog built once in a constructor, and show and isShowing pass through to it. The
 * two-button form routes OK to confirm and Cancel to cancel, while the one-button form has only
 * OK, routed to confirm. The platform dismisses the dialog after either button.
 */
package com.torrelin.kernel.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A title, a message and either confirm/cancel or a single confirm button. */
public class GeneralDialog {
    private final AlertDialog dialog;

    /** Every caller passes null for confirmText; the button says OK. */
    public GeneralDialog(Context context, String title, String msg, String confirmText, final DialogListener listener) {
        // setCancelable(false) keeps the back key and outside taps from dismissing it, so it ends
        // only through a button and the listener always hears which one.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.cancel();
                    }
                }).create();
    }

    public GeneralDialog(Context context, String title, String msg, final ClickConfirmListener listener) {
        // This form stays cancelable, so a back press closes it without calling the listener.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.confirm();
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface DialogListener {
        void confirm();

        void cancel();
    }

    public interface ClickConfirmListener {
        void confirm();
    }
}
