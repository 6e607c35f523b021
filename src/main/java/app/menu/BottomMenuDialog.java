/*
 * Builds a dialog pinned to the bottom of the screen from main_popup_menu, looks up its menu rows
 * and state buttons, and sends every row's clicks to the one listener the caller passes in. The
 * constructor syncs three state buttons from SettingsStore through updateSelection, which can be
 * called again with the same ids to refresh them. setItemEnabled greys out or restores a single
 * row by changing its icon and label.
 */
package app.menu;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.browser.ui.BrowserActivity;
import app.settings2.SettingsStore;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

public class BottomMenuDialog {

    /**
     * Created once in the constructor with menuView as its content; it closes when touched
     * outside.
     */
    public Dialog dialog;
    public BrowserActivity context;
    public View menuView;
    public View.OnClickListener clickListener;

    /**
     * Rows looked up by id in menuView; they all share clickListener, so the listener has to tell
     * them apart by the clicked view.
     */
    public View bookmarkItem;
    public View historyItem;
    public View refreshItem;
    public View hideItem;
    public View incognitoItem;
    public View downloadsItem;
    public View searchPageItem;

    public View fullscreenItem;
    public View addBookmarkItem;
    public View noImageItem;
    public View exitItem;
    public View settingsItem;

    public View shareItem;

    /**
     * Buttons whose selected state mirrors a setting; updateSelection is the only code here that
     * changes them.
     */
    public ImageButton pcPageButton;
    public ImageButton noImageStateButton;
    public ImageButton incognitoStateButton;

    public BottomMenuDialog(BrowserActivity context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // Inflated with a null parent, so layout params on the layout's root are ignored and the
        // dialog window sets the size instead.
        menuView = LayoutInflater.from(context).inflate(R.layout.main_popup_menu, null);
        dialog = new Dialog(context);
        dialog.setContentView(menuView);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        // 设置弹出框底部显示
        dialog.getWindow().setDimAmount(0.2f);
        dialog.getWindow().setGravity(Gravity.BOTTOM); // 底部对齐
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation); //动画
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // 获取dialog上边距内容
        Window dialogWindow = dialog.getWindow();
        // Zeroing the decor view's padding keeps the width set below from being shrunk by that
        // padding.
        View view = dialogWindow.getDecorView();
        view.setPadding(0, 0, 0, 0); // Padding设置为0
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 95 percent of the screen width, truncated: a 1080-pixel-wide screen gives 1026.
        lp.width = (int) (MainApp.instance.getScreenWidth() * 0.95); // 宽度为屏幕的95%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 根据内容自动调整高度
        dialogWindow.setAttributes(lp);

        bookmarkItem = menuView.findViewById(R.id.bottom_menu_bookmark);
        historyItem = menuView.findViewById(R.id.bottom_menu_history);
        refreshItem = menuView.findViewById(R.id.bottom_menu_refresh);
        downloadsItem = menuView.findViewById(R.id.bottom_menu_downloads);
        searchPageItem = menuView.findViewById(R.id.bottom_menu_search_page);

        fullscreenItem = menuView.findViewById(R.id.bottom_menu_fullscreen);
        addBookmarkItem = menuView.findViewById(R.id.bottom_menu_add_bookmark);
        incognitoItem = menuView.findViewById(R.id.bottom_menu_incognito);
        noImageItem = menuView.findViewById(R.id.bottom_menu_no_image);
        exitItem = menuView.findViewById(R.id.bottom_menu_exit_app);
        settingsItem = menuView.findViewById(R.id.bottom_menu_settings);
        hideItem = menuView.findViewById(R.id.bottom_menu_hide);
        shareItem = menuView.findViewById(R.id.bottom_menu_share);

        pcPageButton = menuView.findViewById(R.id.m_img_pc_page);
        noImageStateButton = menuView.findViewById(R.id.bottom_menu_no_image_state);
        incognitoStateButton = menuView.findViewById(R.id.bottom_menu_incognito_state);

        // With a null listener the rows are still found but react to no clicks.
        if (clickListener != null) {
            bookmarkItem.setOnClickListener(clickListener);
            historyItem.setOnClickListener(clickListener);
            refreshItem.setOnClickListener(clickListener);
            downloadsItem.setOnClickListener(clickListener);
            incognitoItem.setOnClickListener(clickListener);

            searchPageItem.setOnClickListener(clickListener);
            fullscreenItem.setOnClickListener(clickListener);
            addBookmarkItem.setOnClickListener(clickListener);
            noImageItem.setOnClickListener(clickListener);
            exitItem.setOnClickListener(clickListener);

            settingsItem.setOnClickListener(clickListener);
            hideItem.setOnClickListener(clickListener);
            shareItem.setOnClickListener(clickListener);
        }

        // Syncs the three state buttons once at construction from the stored settings.
        updateSelection(R.id.bottom_menu_history);
        updateSelection(R.id.bottom_menu_no_image);
        updateSelection(R.id.bottom_menu_incognito);

    }

    /**
     * Picks one state button by row id and refreshes it from SettingsStore; any other id does
     * nothing. The history id drives pcPageButton, which is selected only when the agent choice
     * equals 2, so a choice of 0, 1 or 3 clears it.
     */
    public void updateSelection(int id) {
        switch (id) {
            case R.id.bottom_menu_history:
                int choice = SettingsStore.getInstance().getAgentChoice();
                if (choice == 2) {
                    pcPageButton.setSelected(true);
                } else {
                    pcPageButton.setSelected(false);
                }
                break;
            case R.id.bottom_menu_no_image:
                noImageStateButton.setSelected(SettingsStore.getInstance().isBlockImages());
                break;
            case R.id.bottom_menu_incognito:
                SettingsStore.getInstance();
                // Reads the raw "incognito" preference, which is false when it has never been
                // stored.
                incognitoStateButton.setSelected(SettingsStore.preferences.getBoolean("incognito", false));
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on a ViewGroup with at least two children and casts the first to ImageView and the
     * second to TextView, so a row with its children in another order throws ClassCastException;
     * other views are left as they are. Disabling turns the icon off and sets the label to a fixed
     * colour value, while enabling restores text_title.
     */
    public final void setItemEnabled(View view, boolean enable) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() >= 2) {
                ImageView icon = (ImageView) vg.getChildAt(0);
                TextView label = (TextView) vg.getChildAt(1);
                if (enable) {
                    icon.setEnabled(true);
                    label.setTextColor(context.getResources().getColor(R.color.text_title));
                } else {
                    icon.setEnabled(false);
                    label.setTextColor(0xffcbcbcb);
                }
            }
        }
    }


}
