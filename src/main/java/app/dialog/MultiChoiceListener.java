package app.dialog;

import android.content.DialogInterface;

import app.util.Utils;

/**
 * 多选列表的点击监听，记下每项的选中状态
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        // which must be below the length of Utils.multiChoiceChecked, or this throws ArrayIndexOutOfBoundsException.
        Utils.multiChoiceChecked[which] = isChecked;

    }

}
