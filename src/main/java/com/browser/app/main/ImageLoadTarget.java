/*
 * Receives a bitmap that Glide loaded at the width and height given to the constructor, saves it
 * to the shared image store and opens a share chooser for it. Nothing is kept after sharing, so
 * clearing the load has nothing to release.
 */
package com.browser.app.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welrito.browserz.R;

/**
 * Shares an image once Glide has loaded it.
 */
public class ImageLoadTarget extends CustomTarget<Bitmap> {

    public final Activity activity;

    public ImageLoadTarget(Activity activity, int width, int height) {
        super(width, height);
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        // insertImage returns null when the image could not be saved, and then no share is
        // offered.
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image)));
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
