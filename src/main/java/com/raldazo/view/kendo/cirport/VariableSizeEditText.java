/*
 * Edit text sized like VariableSizeTextView, from its own width or height rather than its
 * parent's: the ratio chosen in the constructor is multiplied by that dimension at each layout.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditTextのサブクラス．
 * VariableSizeTextViewと同機能．
 */
public class VariableSizeEditText extends AppCompatEditText{
    public VariableSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Width ratio first; if it is 0, the height ratio; if both are 0 the constructor returns
        // and sizing stays off.
        sizeRatio = attrs.getAttributeFloatValue(
                null, "variableTextSizeFromWidth", 0.0f);
        if (sizeRatio == 0.0f) {
            sizeRatio = attrs.getAttributeFloatValue(
                    null, "variableTextSize", 0.0f);
            if (sizeRatio == 0.0f) return;
            useHeight = true;
        } else {
            useHeight = false;
        }
    }

    private float sizeRatio = 0.0f;
    private boolean useHeight = false;

    private void updateTextSize() {
        if (sizeRatio != 0.0f) {
            // Example: height 60 px at ratio 0.5 gives 30 px text.
            float size =
                    useHeight ? getHeight() * sizeRatio :
                            getWidth() * sizeRatio;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onLayout(boolean changed,
                            int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTextSize();
    }
}
