// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    private boolean drawValues = true;
    private int valueTextColor = android.graphics.Color.BLACK;
    private boolean highlightEnabled = true;

    @SafeVarargs
    public ChartData(T... dataSets) { mDataSets = new ArrayList<>(Arrays.asList(dataSets)); }

    public List<T> getDataSets() { return mDataSets; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValues() { return drawValues; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }
    /**
     * Only stored; the stub charts never highlight entries, which MPAndroidChart does on tap when
     * enabled.
     */
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
