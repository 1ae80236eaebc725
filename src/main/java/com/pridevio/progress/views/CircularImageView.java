/*
 * Clips an ImageView's drawing to a circle centred in the view, with a diameter equal to the
 * shorter side. A 200×100 view, for example, shows a circle of radius 50 centred at (100, 50).
 */
package com.pridevio.progress.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn round: its picture is clipped to the largest circle that fits.
 */
public class CircularImageView extends ImageView {
    private final Path circle = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The one Path is reused on every draw, so it is reset first to drop the circle built for
        // an earlier size.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
