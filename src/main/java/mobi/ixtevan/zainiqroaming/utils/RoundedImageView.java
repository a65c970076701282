/*
 * Draws a remote image inside a circle. onDraw fills a background disc, clips the canvas to that
 * same circle while the parent draws the image, then strokes a border ring on top. The two setters
 * only store a colour and call invalidate(), so the next onDraw uses it. Both colours start
 * transparent, so by default only the clipped image shows.
 */
package mobi.ixtevan.zainiqroaming.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import mobi.ixtevan.ui.RemoteImageView;

/**
 * Remote image drawn inside a circle, on a background colour and ringed by a 2dp border.
 */
public class RoundedImageView extends RemoteImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int borderColor = Color.TRANSPARENT;
    private int circleBackgroundColor = Color.TRANSPARENT;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setCircleBackgroundColor(int color) {
        circleBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is the smaller half-size so the circle fits the view; for example, a 100x60
        // view gives cx 50, cy 30 and radius 30.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        // 2dp in pixels; at density 3 this is 6px.
        float border = 2 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleBackgroundColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // The path is reset on every draw so that circles from earlier sizes don't pile up in it.
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // save/restore limits the clip to the image, so the border drawn afterwards is not cut
        // off.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        // A stroke is centred on its circle, so insetting by half the width keeps the ring inside
        // the disc: radius 30 and border 6 give a circle of 27 whose stroke covers 24 to 30.
        canvas.drawCircle(cx, cy, radius - border / 2, paint);
    }
}
