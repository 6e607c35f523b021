package app.dialog;

/**
 * 单选回调
 */
public interface IndexCallback {

    /**
     * Receives Utils.singleChoiceIndex as read by ConfirmClickListener on confirm.
     */
    void onIndexSelected(int index);

}
