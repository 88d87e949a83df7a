// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

/** One slice per entry, its angle the entry's share of the data set's sum. */
public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    /**
     * Empty: MPAndroidChart draws a translucent ring around the hole at this radius.
     */
    public void setTransparentCircleRadius(float percent) { }
    /**
     * drawData never reads this flag, so no labels appear on slices, unlike MPAndroidChart when
     * enabled.
     */
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { }
    /**
     * Empty, unlike MPAndroidChart, where it allows spinning the pie by touch.
     */
    public void setRotationEnabled(boolean enabled) { }

    @Override
    protected void drawData(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.max(0, set.getEntryForIndex(i).getValue());
        boolean legend = getLegend().isEnabled();
        float legendWidth = legend ? getWidth() / 3f : 0;
        float size = Math.min(getWidth() - legendWidth, getHeight()) - 8;
        RectF oval = new RectF(4, 4, 4 + size, 4 + size);
        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            float sweep = Math.max(0, set.getEntryForIndex(i).getValue()) / sum * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), size / 2 * holeRadius / 100f, paint);
        }
        if (legend) {
            float form = textPx(getLegend().getFormSize());
            paint.setTextSize(form);
            float y = getHeight() - 4 - set.getEntryCount() * (form + 4);
            for (int i = 0; i < set.getEntryCount(); i++, y += form + 4) {
                PieEntry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor(i));
                canvas.drawCircle(getWidth() - legendWidth + form / 2, y + form / 2, form / 2, paint);
                paint.setColor(getLegend().getTextColor());
                canvas.drawText(String.valueOf(e.getLabel()), getWidth() - legendWidth + form * 1.5f, y + form, paint);
            }
        }
    }
}
