/*
 * Builds a popup of long-press actions from a list of MenuItem2 entries and runs the chosen action
 * on the BrowserActivity reached through the listener. initAttributes inflates one row per item,
 * tags each row with its item, measures the whole layout and fills the EasyPopup size, content and
 * animation fields. A tap dismisses whatever popup MenuListenerHolder holds. It then runs the
 * action picked by the item's action ordinal, using the activity's last long-pressed link or image
 * URL, and logs the item's title.
 */
package app.contextmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import popup.listeners.EasyPopup;

import app.Analytics;
import app.download.DownloadController;
import app.browser.ui.BrowserActivity;
import com.browser.app.main.ImageLoadTarget;
import com.browser.app.main.SavedImageClickListener;
import app.contextmenu2.MenuItem2;
import app.contextmenu2.MenuListenerHolder;
import app.storage.StorageDirs;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.welrito.browserz.R;
import com.welrito.browserz.activity.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class LongPressMenu extends EasyPopup implements View.OnClickListener {

    public LongPressMenuListener mListener;

    public LinearLayout popupLayout;

    public Context mContext;

    public List<MenuItem2> items = new ArrayList<>();

    /**
     * The context is stored both as windowContext for EasyPopup and as mContext for inflating; the
     * list reference is kept as passed.
     */
    public LongPressMenu(Context context, List<MenuItem2> items, LongPressMenuListener listener) {
        this.windowContext = context;
        this.mContext = context;
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public void initAttributes() {
        popupLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_everywhere_pop, null);
        // Rows are added in list order, so the list order is the menu order; an empty list yields
        // a layout with no rows.
        for (MenuItem2 item: items) {
            View itemView = LayoutInflater.from(popupLayout.getContext())
                    .inflate(R.layout.pop_item, popupLayout, false);
            TextView textView = itemView.findViewById(R.id.text);
            textView.setText(item.title);
            // The tag carries the item to onClick, which reads it back from the tapped view.
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupLayout.addView(itemView, params);
        }

        // UNSPECIFIED lets the layout take its natural size, which is what goes into width and
        // height below.
        popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = popupLayout.getMeasuredWidth();
        int measuredHeight = popupLayout.getMeasuredHeight();
        animationStyle = android.R.style.Animation_Dialog;
        dimValue = 0;

        width = measuredWidth;
        height = measuredHeight;
        contentView = popupLayout;
    }

    @Override
    public void onClick(View v) {
        MenuItem2 tag = (MenuItem2) v.getTag();
        // mListener must be a BrowserActivity.LongPressListener, or this cast throws
        // ClassCastException.
        BrowserActivity activity = ((BrowserActivity.LongPressListener) mListener).activity;
        // dismiss the popup that is currently held, if any
        EasyPopup shownPopup = MenuListenerHolder.shownMenu;
        if (shownPopup != null) {
            PopupWindow popupWindow = shownPopup.popupWindow;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // With the holder cleared, the next tap finds nothing to dismiss until another popup
            // is stored there.
            MenuListenerHolder.shownMenu = null;
        }
        // Branches follow the declaration order of the action enum, so reordering its constants
        // changes which action each item runs.
        switch (tag.action.ordinal()) {
            case 0:
                // Cases 0 and 1 differ only in the boolean passed to openNewTab.
                BrowserActivity.pulseTabCount(activity);
                activity.openNewTab(activity.lastLinkUrl, true);
                break;
            case 1:
                BrowserActivity.pulseTabCount(activity);
                activity.openNewTab(activity.lastLinkUrl, false);
                break;
            case 2:
                // Loads the link in the current tab instead of opening a new one.
                activity.currentTab().loadUrl(activity.lastLinkUrl);
                break;
            case 3:
                ImageShowActivity.start(activity, activity.lastImageUrl);
                break;
            case 4:
                activity.shareUrl(activity.lastLinkUrl, null);
                break;
            case 5: {
                String imageUrl = activity.lastImageUrl;
                // Glide fetches the image at its original size into an ImageLoadTarget, which
                // receives the bitmap.
                Glide.with(activity).asBitmap().load(imageUrl).into(
                        new ImageLoadTarget(activity, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));
                break;
            }
            case 6: {
                String imageUrl = activity.lastImageUrl;
                // guessFileName derives a file name from the URL, and the name is kept only if it
                // ends in one of the listed image extensions; e.g. a URL ending in cat.png keeps
                // cat.png, while a name ending in .bin becomes the current time in milliseconds
                // plus .jpg.
                String guessedName = URLUtil.guessFileName(imageUrl, null, null);
                boolean isImageName = !TextUtils.isEmpty(guessedName)
                        && (guessedName.endsWith("jpg") || guessedName.endsWith("JPG")
                        || guessedName.endsWith("jpeg") || guessedName.endsWith("JPEG")
                        || guessedName.endsWith("png") || guessedName.endsWith("PNG")
                        || guessedName.endsWith("gif") || guessedName.endsWith("GIF")
                        || guessedName.endsWith("bmp") || guessedName.endsWith("BMP")
                        || guessedName.endsWith("webp"));
                String fileName = isImageName ? guessedName : System.currentTimeMillis() + ".jpg";
                DownloadController controller = DownloadController.instance;
                String downloadPath = StorageDirs.downloadsDir;
                // The download is queued and started only when checkPermission passes, but the
                // snackbar below is shown either way.
                if (controller.checkPermission(activity)) {
                    int taskId = controller.downloader.addTask(fileName, imageUrl, 1, downloadPath, false, true);
                    controller.downloader.start(taskId);
                }
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.ui_layout),
                        R.string.save_image_tip, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.click_me_view, new SavedImageClickListener(activity));
                snackbar.show();
                break;
            }
            case 7:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("label", activity.lastLinkUrl));
                ToastUtil.showResource(R.string.message_link_copied);
                break;
            default:
                break;
        }
        // Logged for every tapped item, including one whose action matches no case.
        Analytics.instance.logEvent("long_press_options", tag.title);
    }

    @Override
    public void initViews(View view, EasyPopup easyPopup) {
        LongPressMenu menu = (LongPressMenu) easyPopup;
    }

    public interface LongPressMenuListener {
    }
}
