// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    private LegendForm form = LegendForm.SQUARE;
    private float formSize = 8f;
    private LegendHorizontalAlignment horizontal = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment vertical = LegendVerticalAlignment.BOTTOM;

    /**
     * Form and alignment are only stored; the stub pie always draws circles at its right.
     */
    public void setForm(LegendForm form) { this.form = form; }
    public void setFormSize(float size) { formSize = size; }
    public float getFormSize() { return formSize; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontal = a; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { vertical = a; }
}
