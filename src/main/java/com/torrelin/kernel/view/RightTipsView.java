package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Camera parameter tips beside the right panel.
 */
public class RightTipsView extends TextView {
    public RightTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
