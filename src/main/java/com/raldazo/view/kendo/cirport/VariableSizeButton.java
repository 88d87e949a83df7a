/*
 * Button whose label size tracks its parent: a ratio read from XML in the constructor is applied
 * to the parent's width or height on every layout, which gives a pixel text size.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Buttonのサブクラス．
 * 親ビューの幅または高さに合わせてテキストサイズを設定する．
 */
public class VariableSizeButton extends AppCompatButton {
    public VariableSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A nonzero variableTextSizeFromWidth selects width; failing that, variableTextSize
        // selects height; if both are 0 the text size is left alone.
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

    /**
     * Initializers run before the constructor body, so these defaults never undo what it set.
     */
    private float sizeRatio = 0.0f;
    private boolean useHeight = false;

    private void updateTextSize() {
        View parent = (View)getParent();
        if (sizeRatio != 0.0f) {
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
