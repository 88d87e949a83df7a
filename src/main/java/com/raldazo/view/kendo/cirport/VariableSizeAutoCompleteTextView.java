/*
 * Auto-complete text field whose text size follows its parent's size: the constructor picks a
 * ratio from XML attributes, and each layout pass multiplies the parent's width or height by it
 * and sets the product as the pixel text size.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * AutoCompleteTextViewのサブクラス．
 * 親ビューの幅または高さに合わせてテキストサイズを設定する．
 */
public class VariableSizeAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public VariableSizeAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // variableTextSizeFromWidth wins and uses width; otherwise variableTextSize uses height;
        // with neither nonzero the ratio stays 0 and the size is never changed.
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
        View parent = (View)getParent();
        if (sizeRatio != 0.0f) {
            // Ratio 0.5 with a parent 80 px high gives 40 px text.
            float size =
                    useHeight ? parent.getHeight() * sizeRatio :
                            parent.getWidth() * sizeRatio;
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
