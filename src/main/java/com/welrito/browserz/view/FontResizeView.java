/*
 * Draws five evenly spaced dots on a horizontal line, with a larger dot on the selected size, and
 * maps touches to the slot under the finger. setFontSize selects a size silently. A touch that
 * changes the selection redraws the view and reports the new size to the listener.
 */
package com.welrito.browserz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The font size picker: five sizes on a line, from the smallest on the left to the largest on the
 * right; a touch picks the nearest one.
 */
public class FontResizeView extends View {

    /**
     * The sizes, smallest first: text size levels 5 to 1.
     */
    public static final float[] SIZES = {12f, 15f, 18f, 21f, 24f};

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts on index 2, which is 18f, until setFontSize matches another size.
     */
    public int selected = 2;
    public OnFontChangeListener listener;

    public FontResizeView(Context context) {
        super(context);
    }

    public FontResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontSize(float fontSize) {
        for (int i = 0; i < SIZES.length; i++) {
            // Needs an exact float match; a size not in SIZES leaves the selection unchanged.
            if (SIZES[i] == fontSize) {
                selected = i;
            }
        }
        invalidate();
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.listener = listener;
    }

    public float stepX(int index) {
        // The width inside the padding is split into five equal slots, and each dot sits at the
        // center of its slot: 500 px with no padding gives 50, 150, 250, 350 and 450.
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZES.length;
        return getPaddingLeft() + step * (index + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4f);
        canvas.drawLine(stepX(0), y, stepX(SIZES.length - 1), y, paint);
        for (int i = 0; i < SIZES.length; i++) {
            canvas.drawCircle(stepX(i), y, 8f, paint);
        }
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(stepX(selected), y, 24f, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZES.length;
            // Finds the slot under the finger: at 500 px wide, x 260 is slot 2. Before layout the
            // step is 0, so the selection stays.
            int index = step > 0 ? (int) ((event.getX() - getPaddingLeft()) / step) : selected;
            // Touches beyond either end, or in the padding, pick the end size.
            index = Math.max(0, Math.min(SIZES.length - 1, index));
            if (index != selected) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onFontChange(SIZES[index]);
                }
            }
        }
        // Consuming every event keeps the move and up events coming after the down.
        return true;
    }

    public interface OnFontChangeListener {
        void onFontChange(float fontSize);
    }
}
