/*
 * Draws four corner marks and one horizontal line whose height follows progress, redrawing
 * whenever the update listener receives a new animator value. The animator is cancelled when the
 * view leaves the window.
 */
package com.welrito.browserz.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The QR scanner's frame: its corners, and a line that sweeps from top to bottom as
 * {@link #animator} runs from 0 to 1.
 */
public class ScanFrameView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /** Where the line is, from 0 (top) to 1 (bottom). */
    public float progress;
    public final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value runs from 0 to 1, so progress times the height gives the line's
            // y.
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    public ScanFrameView(Context context) {
        super(context);
    }

    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Each corner arm is an eighth of the shorter side: a 400×300 frame gets 37.5 px arms.
        float corner = Math.min(w, h) / 8f;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        paint.setStrokeWidth(8f);
        // Each corner is two lines drawn from the view's own corner. Strokes are centered on the
        // edge, so half their width falls outside the view and is clipped.
        canvas.drawLine(0, 0, corner, 0, paint);
        canvas.drawLine(0, 0, 0, corner, paint);
        canvas.drawLine(w, 0, w - corner, 0, paint);
        canvas.drawLine(w, 0, w, corner, paint);
        canvas.drawLine(0, h, corner, h, paint);
        canvas.drawLine(0, h, 0, h - corner, paint);
        canvas.drawLine(w, h, w - corner, h, paint);
        canvas.drawLine(w, h, w, h - corner, paint);
        paint.setStrokeWidth(4f);
        float y = h * progress;
        // The line is inset by half an arm at each side.
        canvas.drawLine(corner / 2f, y, w - corner / 2f, y, paint);
    }
}
