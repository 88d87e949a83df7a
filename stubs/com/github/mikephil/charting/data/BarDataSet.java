// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float barBorderWidth = 0f;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }
    /**
     * Only stored; the stub bars never get a border.
     */
    public void setBarBorderWidth(float width) { barBorderWidth = width; }
}
