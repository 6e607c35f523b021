/*
 * Shows one image, given as a URL or a local path in the "url" extra, in a zoomable PhotoView that
 * Glide fills with a bitmap. The options button toggles a popup built from a string array. Each
 * entry's position is its tag, and onClick maps positions 0 to 3 to attaching the image elsewhere,
 * sharing it, showing its details and opening it in another app. Attach and share both need a
 * content URI, which ensureImageUri creates once by inserting the bitmap into MediaStore and then
 * reuses. Local images, started through startLocal, get the full array, while remote ones lose its
 * last entry.
 */
package com.welrito.browserz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.Analytics;
import app.browser.ui.BaseActivity;
import app.util.ToastUtil;

import app.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.welrito.browserz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageShowActivity extends BaseActivity {
    /**
     * Built in onCreate only when a non-empty url is present; otherwise the activity finishes
     * before any menu exists.
     */
    public ImageShowActivity.OptionsPopup popupMenu;
    public ImageView optionsButton;
    /**
     * Kept after the first MediaStore insert, so repeated attach or share actions reuse one stored
     * image.
     */
    public Uri imageUri;
    public Bitmap bitmap;
    public String imageUrl;
    /**
     * Set from the "local" extra. It decides whether the last option is offered and whether the
     * details include a file size read from imageUrl as a path.
     */
    public boolean isLocal = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarDarkIcons(this, false);
        setContentView(R.layout.activity_image_show);

        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            imageUrl = intent.getStringExtra("url");

            // An empty url closes the screen before anything is loaded.
            if (TextUtils.isEmpty(imageUrl)) {
                finish();
                return;
            }

            isLocal = intent.getBooleanExtra("local", false);
            PhotoView photoView = findViewById(R.id.photo_view);
            // Load the image as a bitmap request
            // The loaded bitmap is kept in a field, and every menu action needs it to be non-null,
            // so actions do nothing until the load succeeds. Load errors are ignored.
            Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap imgBitmap, Transition<? super Bitmap> glideAnimation) {
                    if (imgBitmap == null) {
                        return;
                    }
                    bitmap = imgBitmap;
                    photoView.setImageBitmap(imgBitmap);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });

            optionsButton = findViewById(R.id.toolbar_options);
            String[] optionArray = getResources().getStringArray(R.array.image_show_options);
            // With an array of n entries, a remote image gets only the first n - 1, so the option
            // at index n - 1 can be reached only for local images; the new ArrayList gives the
            // popup its own copy.
            int optionCount = isLocal ? optionArray.length : optionArray.length - 1;
            List<String> options = new ArrayList<>(Arrays.asList(optionArray).subList(0, optionCount));
            popupMenu = new ImageShowActivity.OptionsPopup(this, options);
        } else {
            finish();
        }

    }

    public void backClicked(View view) {
        finish();
    }

    public void toggleOptions(View v) {
        PopupWindow popupWindow = popupMenu.popupWindow;
        // A tap while the popup is showing dismisses it.
        if (popupWindow != null && popupWindow.isShowing()) {
            PopupWindow shownWindow = popupMenu.popupWindow;
            if (shownWindow != null) {
                shownWindow.dismiss();
            }
        } else {
            popup.listeners.EasyPopup popup = popupMenu;
            ImageView anchor = optionsButton;
            // Otherwise the popup is prepared and shown: dismissed is cleared, apply builds the
            // window only on the first show, the anchor is recorded, the dim is applied when
            // enabled, and the window drops down below the options button.
            if (popup.dismissed) {
                popup.dismissed = false;
            }
            if (popup.popupWindow == null) {
                popup.apply();
            }
            popup.anchorView = anchor;
            if (popup.backgroundDim) {
                popup.applyDim();
            }
            popup.popupWindow.showAsDropDown(anchor);
            Analytics.instance.logEvent("image_display", "show_options");
        }
    }

    /**
     * MediaStore.Images.Media.insertImage stores the bitmap in the shared image collection and
     * returns its content URI as a string; the null check limits this to one insert per activity.
     */
    public final void ensureImageUri() {
        if (imageUri == null) {
            String url = MediaStore.Images.Media.insertImage(ImageShowActivity.this.getContentResolver(),
                    bitmap, null, null);
            imageUri = Uri.parse(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the attach request started by option 0, and only a RESULT_OK reply
        // shows the success toast.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showResource(R.string.set_wallpaper_success);
        }
    }


    /**
     * An inner class, so its click handler can use the activity's bitmap, URI, url and
     * toggleOptions directly.
     */
    public class OptionsPopup extends popup.listeners.EasyPopup implements android.view.View.OnClickListener {
        public Context context;
        public LinearLayout popupLayout;
        public List<String> items = new ArrayList<>();

        /**
         * windowContext and context both hold the given context, and items replaces the default
         * empty list.
         */
        public OptionsPopup(Context context, List<String> list) {
            this.windowContext = context;
            this.context = context;
            items = list;
        }

        @Override
        public void initAttributes() {
            popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_everywhere_pop,
                    null);
            for (int i = 0; i < items.size(); i++) {
                String item = items.get(i);
                View itemView = LayoutInflater.from(popupLayout.getContext()).inflate(R.layout.pop_item,
                        popupLayout, false);
                TextView itemText = itemView.findViewById(R.id.text);
                itemText.setText(item);
                // The tag holds the row's position in items, which onClick reads back to pick the
                // action.
                itemView.setTag(i);
                itemView.setOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                popupLayout.addView(itemView, params);
            }

            // Measuring with UNSPECIFIED specs yields the wrap-content size, which becomes the
            // popup's width and height.
            popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int measuredWidth = popupLayout.getMeasuredWidth();
            int measuredHeight = popupLayout.getMeasuredHeight();
            // Content view, layout id, size and animation of the popup
            contentView = popupLayout;
            dimValue = 0;
            width = measuredWidth;
            height = measuredHeight;
            animationStyle = android.R.style.Animation_Dialog;
        }

        @Override
        public void initViews(View contentView, popup.listeners.EasyPopup easyPopup) {
            OptionsPopup popup = (OptionsPopup) easyPopup;
        }

        @Override
        public void onClick(View v) {
            // The popup is showing when a row is clicked, so this call closes it before the action
            // runs.
            toggleOptions(v);
            int index = (int) v.getTag();
            // Every action needs the loaded bitmap, so a tap before Glide delivers it does
            // nothing.
            if (index == 0) {
                if (bitmap != null) {
                    try {
                        // ACTION_ATTACH_DATA offers the image to other apps with read permission
                        // on the MediaStore URI; the reply comes back to onActivityResult under
                        // request code 1.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("mimeType", "image/*");
                        ensureImageUri();
                        intent.setData(imageUri);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (index == 1) {
                if (bitmap != null) {
                    try {
                        ensureImageUri();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The share chooser receives the same cached MediaStore URI under
                        // EXTRA_STREAM.
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Analytics.instance.logEvent("image_display", "share_to");
                }
            } else if (index == 2) {
                if (bitmap != null) {
                    // The details start with the url; for local images, a blank line and the file
                    // size from File.length follow.
                    String info = getString(R.string.image_detail, imageUrl);
                    if (isLocal) {
                        try {
                            info += "\n\n";
                            File file = new File(imageUrl);
                            String size = Formatter.formatFileSize(ImageShowActivity.this, file.length());
                            info += getString(R.string.image_detail_filesize, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageShowActivity.this);
                    builder.setMessage(info);
                    builder.show();
                    Analytics.instance.logEvent("image_display", "detail");
                }
            } else if (index == 3) {
                if (bitmap != null) {
                    // Opens the file at imageUrl in an app that handles images, with
                    // Utils.setFileDataAndType filling in the intent's data and type.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Utils.setFileDataAndType(ImageShowActivity.this, intent, "image/*", new File(imageUrl), true);
                    startActivity(intent);
                    Analytics.instance.logEvent("image_display", "view_with");
                }
            }
        }
    }

    public static void start(Context context, String url) {
        // An empty URL is dropped without starting anything, and NEW_TASK is added for
        // non-Activity contexts.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, ImageShowActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startLocal(Context context, String url) {
        // Works like start but marks the url as a local file path, which enables the file-size
        // detail and the last menu option.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, ImageShowActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", url);
        intent.putExtra("local", true);
        context.startActivity(intent);
    }
}
