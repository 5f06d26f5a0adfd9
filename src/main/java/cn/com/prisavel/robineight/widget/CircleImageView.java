/*
 * Clips the normal ImageView drawing to a circle centred in the content area and reuses one Path
 * across draws.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round image: the image is drawn clipped to the largest circle that fits inside the padding. A
 * background (setBackgroundResource) is drawn as it is.
 */
public class CircleImageView extends ImageView {
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, or with no room inside the padding, the view draws as a plain
        // ImageView.
        if (getDrawable() == null || w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        circle.reset();
        // The radius is half the shorter side: a 100x80 view with padding 10 has an 80x60 area,
        // centre (50, 40) and radius 30.
        circle.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The saved state is restored so that the clip reaches nothing drawn after onDraw.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
