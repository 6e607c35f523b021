package app.dialog;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * 单选列表的点击监听，记下选中的项
 */
public final class SingleChoiceListener implements DialogInterface.OnClickListener {

    /**
     * ConfirmClickListener later hands Utils.singleChoiceIndex to its callback.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 记下选中项的下标
        Utils.singleChoiceIndex = which;
    }
}
