/*
 * Watches its own text: after each change it shows or hides the clear icon in the right compound
 * drawable slot and passes the whole text to the listener. A touch released over that icon empties
 * the field, which runs the same path, so the icon hides and the listener gets an empty string.
 */
package com.welrito.browserz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.welrito.browserz.R;

/**
 * An EditText with a clear control at its right while it holds text, which reports each change of
 * its text.
 */
public class ClearTextEditText extends AppCompatEditText implements TextWatcher {

    public Drawable clearIcon;
    public OnTextChangedListener onTextChangedListener;

    public ClearTextEditText(Context context) {
        super(context);
        init();
    }

    public ClearTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        clearIcon = getResources().getDrawable(R.drawable.ic_clear_text, getContext().getTheme());
        // The icon is a square 1.2 times the text size: 40 px text gives a 48 px icon.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        // Run once at creation, so text set from the layout already shows the icon.
        updateClearIcon();
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        onTextChangedListener = listener;
    }

    public final void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the other three compound drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is a strip as wide as the icon, just inside the right padding. Only the
        // release is taken here; down and move events still go to the text view.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Also overrides TextView's own onTextChanged, so it passes the call on.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for typed and programmatic changes alike, including the clear tap.
        updateClearIcon();
        if (onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(s.toString());
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }
}
