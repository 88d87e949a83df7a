package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a small dot below the text of a line.
 */
public class DotSpan implements LineBackgroundSpan {

    private final float radius;

    private final int color;

    /**
     * A color of 0 keeps the current color of the paint.
     */
    public DotSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    /**
     * Draws a small circle under the text
     */
    @Override
    public void drawBackground(
            Canvas canvas,
            Paint paint,
            int left, int right,
            int top, int baseline, int bottom,
            CharSequence charSequence,
            int start, int end, int lineNum) {
        // The dot's centre sits one radius below the line bottom, so its top touches it; bottom 40
        // and radius 4 give centre y 44.
        final int oldColor = paint.getColor();
        // A color of 0 means "keep the paint color", so transparent black cannot be chosen as a
        // dot color.
        if (color != 0) {
            paint.setColor(color);
        }
        // Draw a circle using the radius of the span put below the bottom of the text
        canvas.drawCircle((left + right) / 2, bottom + radius, radius, paint);

        // Puts back the caller's color so later drawing with the same Paint is not tinted.
        paint.setColor(oldColor);
    }
}
