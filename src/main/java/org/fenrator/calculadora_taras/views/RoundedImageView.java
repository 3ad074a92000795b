/*
 * Clips an ImageView's drawing to the largest circle centered in the view before the normal image
 * drawing runs.
 */
package org.fenrator.calculadora_taras.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image cut to a circle.
 */
public class RoundedImageView extends ImageView {

    private final Path mCirculo = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw from the current size, so a resized view gets a matching circle; a
        // 100 by 60 view gets radius 30 centered at (50, 30).
        mCirculo.reset();
        mCirculo.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mCirculo);
        super.onDraw(canvas);
    }

}
