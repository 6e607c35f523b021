package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe library's wrapper view, which no registry serves (see SmartSwipe): holds
 * a screen's content and watches the touches over it. A drag that first moves sideways, in a
 * direction some consumer enables, becomes a swipe and is taken from the content; released after
 * a quarter of the width, it is reported as finished to those consumers. Other drags pass on.
 */
public class SmartSwipeWrapper extends FrameLayout {

    public final List<SwipeConsumer> consumers = new ArrayList<>();
    public final int touchSlop;
    public float downX;
    public float downY;
    /** Whether the current drag has been told apart (a swipe or not). */
    public boolean decided;
    /** The direction of the current swipe, 0 when the drag is not a swipe. */
    public int direction;

    public SmartSwipeWrapper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeConsumer addConsumer(SwipeConsumer consumer) {
        consumers.add(consumer);
        return consumer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                decided = false;
                direction = 0;
                super.dispatchTouchEvent(event);
                // The whole drag comes here, whether or not the content takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!decided && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
                    decided = true;
                    // Only directions 1 and 2 are ever tried, so vertical swipes are never taken
                    // in this stub, unlike the library, which also swipes up (4) and down (8).
                    int side = dx > 0 ? 1 : 2;
                    if (Math.abs(dx) > Math.abs(dy) && enabled(side)) {
                        direction = side;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (direction != 0) {
                    float travel = direction == 1 ? dx : -dx;
                    if (travel >= getWidth() / 4f) {
                        for (SwipeConsumer consumer : consumers) {
                            if (consumer.isEnabled(direction)) {
                                consumer.onSwipeFinished(this, direction);
                            }
                        }
                    }
                    direction = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return direction != 0 || super.dispatchTouchEvent(event);
    }

    public boolean enabled(int side) {
        for (SwipeConsumer consumer : consumers) {
            if (consumer.isEnabled(side)) {
                return true;
            }
        }
        return false;
    }
}
