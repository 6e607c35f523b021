package app.dialog;

/**
 * 多选回调
 */
public interface CheckedCallback {

    /**
     * On selection confirmed.
     *
     * @param checked the checked state of each item
     */
    void onSelectionConfirmed(boolean[] checked);

}
