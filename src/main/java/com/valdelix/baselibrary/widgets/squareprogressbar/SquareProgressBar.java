/*
 * Draws an image stretched to the view and strokes part of a rounded-rectangle outline over it.
 * The stroked length is the progress share of the full perimeter. Each setter stores its value and
 * calls invalidate. onDraw rebuilds the outline and its drawn part on every pass from the current
 * stroke width, corner radius, view size and progress.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with a square outline drawn along its edge up to the progress (0-100). */
public class SquareProgressBar extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path part = new Path();
    private int progress;
    private float cornerRadius;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Outline width in dp. */
    public void setWidth(int width) {
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean rounded, int radius) {
        cornerRadius = rounded ? radius : 0;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width keeps the whole line inside the view: with an 8 px stroke the
        // rectangle runs from 4 to width minus 4.
        float inset = paint.getStrokeWidth() / 2;
        outline.reset();
        outline.addRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, cornerRadius, cornerRadius, Path.Direction.CW);
        PathMeasure measure = new PathMeasure(outline, true);
        part.reset();
        // Progress 25 on a 400 px perimeter takes the segment from distance 0 to 100, measured
        // clockwise from where the round rect's path begins.
        measure.getSegment(0, measure.getLength() * progress / 100f, part, true);
        canvas.drawPath(part, paint);
    }
}
