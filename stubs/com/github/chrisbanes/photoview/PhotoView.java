package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView, the zoomable image view, which no registry serves in the version the
 * code names: a plain image view that shows the image it is given (zooming is rendering).
 */
public class PhotoView extends ImageView {

    /**
     * This stub has no pinch zoom or panning, unlike PhotoView.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
