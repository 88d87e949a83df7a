// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x), not served: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private Description description = new Description();
    private Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) { mData = data; invalidate(); }
    public T getData() { return mData; }
    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setNoDataText(String text) { noDataText = text; }
    /**
     * Only stored: this stub handles no touches, while MPAndroidChart uses this flag to switch its
     * gesture handling.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    protected float textPx(float sp) { return sp * getResources().getDisplayMetrics().scaledDensity; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(textPx(12));
            // Left-aligned at x 8 here; MPAndroidChart centres the no-data text.
            canvas.drawText(noDataText, 8, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(textPx(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4, getHeight() - 4, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
