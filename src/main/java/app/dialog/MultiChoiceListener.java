package app.dialog;

import android.content.DialogInterface;

import c.g.b.b.e.a.c12;

/**
 * 多选列表的点击监听，记下每项的选中状态
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

        // which must be below the length of c12.e, or this throws ArrayIndexOutOfBoundsException.
        c12.e[which] = isChecked;

    }

}
