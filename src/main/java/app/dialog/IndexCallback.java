package app.dialog;

/**
 * 单选回调
 */
public interface IndexCallback {

    /**
     * Receives c12.d as read by ConfirmClickListener on confirm.
     */
    void onIndexSelected(int index);

}
