/*
 * Shows short toasts, either plain text or a custom dark panel holding an icon and white text. The
 * two image variants differ only in the orientation they pass to the shared builder. Vertical puts
 * the icon above the text, horizontal puts it to the left, and the left variant joins title and
 * text with a newline.
 */
package com.torrelin.baselib.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showImageTop(Context context, String text, int icon) {
        show(context, LinearLayout.VERTICAL, text, icon);
    }

    public static void showImageLeft(Context context, String title, String text, int icon) {
        show(context, LinearLayout.HORIZONTAL, title + "\n" + text, icon);
    }

    // A toast whose custom view holds the icon above or left of the text.
    private static void show(Context context, int orientation, String text, int icon) {
        // Twelve density-independent pixels converted to pixels; at density 2.0 this gives 24 px,
        // and the text gets half of that above and below.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        // An alpha of 0xCC makes the black about 80 percent opaque.
        layout.setBackgroundColor(0xCC000000);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        layout.addView(image);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        layout.addView(textView);
        // A Toast made with the constructor has no view of its own, so setView must come before
        // show.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
