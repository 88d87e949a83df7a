/*
 * Radio button whose text size follows its parent's size: the constructor reads a ratio from XML,
 * and each onLayout multiplies the parent's width or height by it and applies the product in
 * pixels.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * RadioButtonのサブクラス．
 * 親ビューの幅または高さに合わせてテキストサイズを設定する．
 */
public class VariableSizeRadioButton extends AppCompatRadioButton{
    public VariableSizeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // variableTextSizeFromWidth takes priority and means width; otherwise variableTextSize
        // means height; when both are 0 sizing is disabled.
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
            // Because the parent's size is used, a radio button in a 300 px wide row at ratio 0.1
            // gets 30 px text.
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
