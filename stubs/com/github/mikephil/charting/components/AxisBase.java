// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    protected boolean customMaximum = false;
    protected boolean customMinimum = false;
    protected int axisLineColor = android.graphics.Color.GRAY;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected float granularity = 1f;
    protected IAxisValueFormatter valueFormatter;

    public void setAxisMaximum(float max) { customMaximum = true; mAxisMaximum = max; }
    public void setAxisMinimum(float min) { customMinimum = true; mAxisMinimum = min; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisRange() { return Math.abs(mAxisMaximum - mAxisMinimum); }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public void setValueFormatter(IAxisValueFormatter f) { valueFormatter = f; }
    /**
     * Null until set here; MPAndroidChart returns a default formatter instead.
     */
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    /** Sets the span from the data unless the caller fixed an end. */
    public void calculate(float dataMin, float dataMax) {
        // Takes the data ends as they are; MPAndroidChart also widens a zero span by one on each
        // side.
        if (!customMinimum) mAxisMinimum = dataMin;
        if (!customMaximum) mAxisMaximum = dataMax;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value, this);
    }
}
