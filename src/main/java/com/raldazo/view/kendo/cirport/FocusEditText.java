/*
 * Edit text that, when the back key is released before the input method handles it, makes its
 * parent focusable and gives the parent focus, which takes focus away from this field.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * フォーカスをクリアさせるためのトリックのためだけにカスタマイズした EditTextView。
 */
public class FocusEditText extends AppCompatEditText {
    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            View parent = (View) getParent();
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
        }
        // The event still goes on to the normal handling afterwards.
        return super.onKeyPreIme(keyCode, event);
    }
}
