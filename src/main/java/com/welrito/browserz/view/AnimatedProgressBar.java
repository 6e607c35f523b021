/*
 * Draws a bar in the accent color whose length follows the value given to setProgress, and redraws
 * at once on each change.
 */
package com.welrito.browserz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welrito.browserz.R;

/**
 * The page load progress line under the toolbar, drawn while a page loads.
 */
public class AnimatedProgressBar extends View {

    public int progress;
    public final Paint paint = new Paint();

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.colorAccent, context.getTheme()));
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped: 150 gives 100 and -5 gives 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 100 nothing is drawn, so the bar vanishes once loading completes. At 40 on a
        // 1000-pixel width, it covers 400 pixels.
        if (progress < 100) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
    }
}
