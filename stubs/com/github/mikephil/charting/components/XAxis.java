// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    /**
     * Only stored; the stub drawing ignores the position.
     */
    public void setPosition(XAxisPosition pos) { position = pos; }
}
