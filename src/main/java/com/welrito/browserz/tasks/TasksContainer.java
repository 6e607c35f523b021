/*
 * A FrameLayout that keeps FrameLayout's measuring but places its children itself. The child at
 * index 1 is placed in the box held by the four public fields, which callers set. Every other
 * visible child is pinned to the top-left corner at its measured size. The fields start at 0, so
 * child 1 gets an empty box until they are set, and writing them takes effect only at the next
 * layout pass.
 */
package com.welrito.browserz.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TasksContainer extends FrameLayout {

    //索引为1的子视图的左上右下坐标
    public int layoutLeft = 0;
    public int layoutTop = 0;
    public int layoutRight = 0;
    public int layoutBottom = 0;


    public TasksContainer(Context context) {
        // Each shorter constructor chains down with a null attribute set and a 0 style.
        this(context, null);
    }

    public TasksContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TasksContainer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

    }

    public TasksContainer(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Placement depends on child index, so the order children are added decides which one uses
        // the field box. Padding, layout params, gravity and the passed bounds are all ignored.
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            // GONE children are skipped and get no new position.
            if (child.getVisibility() != GONE) {
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                if(i == 1) {
                    // The box may differ from the measured size FrameLayout gave this child; the
                    // box wins.
                    child.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                }else {
                    child.layout(0, 0, width, height);
                }
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left to FrameLayout unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
