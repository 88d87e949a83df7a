// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Vertical bars, one per entry at its x, scaled between the left axis' minimum and maximum. */
public class BarChart extends Chart<BarData> {
    private XAxis xAxis = new XAxis();
    private YAxis axisLeft = new YAxis();
    private YAxis axisRight = new YAxis();

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public BarData getBarData() { return mData; }
    /**
     * Empty here; in MPAndroidChart this turns double-tap zooming on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    @Override
    public void setData(BarData data) {
        super.setData(data);
        // The y axes take the exact extremes found here, while MPAndroidChart's y axes add 10%
        // space above and below by default.
        float min = 0f, max = 0f, lastX = -1f;
        for (IBarDataSet set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
                lastX = Math.max(lastX, e.getX());
            }
        axisLeft.calculate(min, max);
        axisRight.calculate(min, max);
        // each bar takes one unit centred on its x
        xAxis.calculate(-0.5f, lastX + 0.5f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float labelHeight = textPx(xAxis.getTextSize()) + 6;
        float top = textPx(12) + 4, bottom = getHeight() - (xAxis.isEnabled() ? labelHeight : 0);
        float yMin = axisLeft.getAxisMinimum(), yMax = axisLeft.getAxisMaximum();
        if (yMax <= yMin) yMax = yMin + 1;
        float xMin = xAxis.getAxisMinimum(), xSpan = Math.max(xAxis.getAxisRange(), 1f);
        float unit = getWidth() / xSpan;
        for (IBarDataSet set : mData.getDataSets()) {
            IValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = (e.getX() - xMin) * unit;
                float h = (Math.min(e.getY(), yMax) - yMin) / (yMax - yMin) * (bottom - top);
                paint.setColor(set.getColor(i));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - unit * mData.getBarWidth() / 2, bottom - h, cx + unit * mData.getBarWidth() / 2, bottom, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                if (mData.isDrawValues()) {
                    paint.setColor(mData.getValueTextColor());
                    paint.setTextSize(textPx(10));
                    String text = formatter == null ? String.valueOf(e.getY()) : formatter.getFormattedValue(e.getY(), e, 0, null);
                    canvas.drawText(text, cx, bottom - h - 4, paint);
                }
                if (xAxis.isEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(textPx(xAxis.getTextSize()));
                    canvas.drawText(xAxis.getFormattedLabel(e.getX()), cx, getHeight() - 4, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }
}
