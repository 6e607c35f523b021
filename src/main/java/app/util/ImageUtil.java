/*
 * Decodes a drawable resource into a full-size Bitmap through the app's resources and returns
 * whatever BitmapFactory gives.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
