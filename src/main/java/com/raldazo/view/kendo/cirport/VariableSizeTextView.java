/*
 * Text view that rescales its text to its own size: the constructor chooses a ratio and whether it
 * applies to width or height, and every onLayout recomputes the pixel text size from the current
 * dimensions.
 */
package com.raldazo.view.kendo.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextViewのサブクラス.
 * 表示されるサイズが変わったときに適切なテキストサイズになるようテキストサイズを動的に設定する.
 *
 * 「variableTextSizeFromWidth」attributeを指定した場合は自身の幅に対する比，
 * 「variableTextSize」attributeを指定した場合は自身の高さに対する比でテキストの大きさを決定する．
 * サイズはonLayoutのたびに取得される．
 */
public class VariableSizeTextView
        extends AppCompatTextView{
    public VariableSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
     * These initializers run before the constructor body, so a ratio of 0 here just means no
     * attribute was found.
     */
    private float sizeRatio = 0.0f;
    private boolean useHeight = false;

    private void updateTextSize() {
        if (sizeRatio != 0.0f) {
            // A 40 px high view with variableTextSize 0.6 gets 24 px text.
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
