// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private int zeroLineColor = android.graphics.Color.GRAY;

    public void setZeroLineColor(int color) { zeroLineColor = color; }
}
