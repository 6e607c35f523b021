package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the swipe library's entry point, which no registry serves: wraps a screen's content
 * so that its consumers see the horizontal swipes made over it.
 */
public class SmartSwipe {

    /**
     * Moves the activity's content into a new wrapper, which takes its place.
     */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            wrapper.addView(child, child.getLayoutParams());
        }
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
