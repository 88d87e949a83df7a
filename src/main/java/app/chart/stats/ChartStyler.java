/*
 * Applies one fixed look to MPAndroidChart bar and pie charts and holds the formatters that look
 * uses. Each style method sets up the chart, its axes and its legend first. It then styles the
 * data only when the chart already has some, so data set after styling keeps the library defaults
 * for values, bar width and formatting. Bar values go through DecimalValueFormatter with one
 * decimal place, and LabelAxisFormatter turns axis positions into fixed label strings.
 */
package app.chart.stats;

import android.graphics.Color;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.List;

public class ChartStyler
{
    public static void styleBarChart(BarChart chart)
    {
        chart.getDescription().setTextColor(Color.DKGRAY);
        // An empty no-data text and an empty description leave a chart without data blank instead
        // of showing the library's default text.
        chart.setNoDataText("");
        chart.getDescription().setText("");
        // With touch disabled the chart is static; values are still drawn as text.
        chart.setTouchEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.DKGRAY);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(14f);
        xAxis.setDrawAxisLine(false);
        // Granularity 1 keeps x labels at whole-number steps, so each bar index gets at most one
        // label.
        xAxis.setGranularity(1f);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);
        YAxis axisLeft = chart.getAxisLeft();
        // Bars grow from zero, so their heights stay proportional to their values.
        axisLeft.setAxisMinimum(0f);
        // Color 0 is fully transparent, so the left axis still sets the scale but its labels, axis
        // line and zero line are not visible.
        axisLeft.setZeroLineColor(0);
        axisLeft.setAxisLineColor(0);
        axisLeft.setTextColor(0);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        // Can be null when no data has been set yet, which is why the data styling is guarded.
        BarData barData = chart.getBarData();
        if ( barData != null) {
            List<IBarDataSet> dataSets = barData.getDataSets();
            barData.setDrawValues(true);
            barData.setValueTextColor(Color.DKGRAY);
            barData.setHighlightEnabled(false);
            // Bar width is in x-axis units, so 0.75 leaves a gap of a quarter unit between bars
            // placed one unit apart.
            barData.setBarWidth(0.75f);

            for (IBarDataSet dataSet : dataSets) {
                // Only BarDataSet instances take the border and formatter setters used here; other
                // IBarDataSet implementations are left as they are.
                if (dataSet instanceof BarDataSet) {
                    BarDataSet barDataSet = (BarDataSet)dataSet;
                    barDataSet.setBarBorderWidth( 0f );
                    barDataSet.setValueFormatter( new DecimalValueFormatter( 1 ) );
                }
            }

        }

    }

    public static void stylePieChart(PieChart chart)
    {
        chart.getDescription().setTextColor(Color.DKGRAY);
        chart.setNoDataText("");
        chart.getDescription().setText("");
        chart.setTouchEnabled(false);

        chart.setDrawHoleEnabled(true);
        // Hole radius is a percent of the pie radius, so 70 leaves a ring 30 percent thick; a
        // transparent circle radius of 0 removes the translucent band around the hole.
        chart.setHoleRadius(70);
        chart.setTransparentCircleRadius(0);
        chart.setDrawEntryLabels(false);
        chart.getDescription().setText("");
        chart.setHighlightPerTapEnabled(false);
        chart.setRotationEnabled(false);

        Legend legend = chart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(12f);
        legend.setEnabled(true);

        PieData data = chart.getData();
        if (data != null)
        {
            // Slice values are hidden and entry labels are off, so only the legend names the
            // slices.
            data.setDrawValues(false);

            chart.setData(data);
        }
    }


    /**
     * Formats each bar value with a fixed number of decimals, set once in the constructor.
     */
    public static class DecimalValueFormatter implements IValueFormatter
    {
        int decimalPlaces = 1;

        public DecimalValueFormatter(int decimals)
        {
            decimalPlaces = decimals;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
        {
            // Builds a pattern such as %.1f, so 2.46 gives 2.5 and 3 gives 3.0; String.format uses
            // the default locale, so the decimal separator follows it.
            return String.format("%." + decimalPlaces + "f", value);
        }
    }

    /**
     * Divides the value by axis.mAxisMaximum / labels.length and truncates the result to pick a label. With 4
     * labels and axis.mAxisMaximum of 8, value 5 gives 5 / 2 = 2.5, so labels[2]. A band outside the labels
     * gives "".
     */
    public static class LabelAxisFormatter implements IAxisValueFormatter
    {
        String[] labels;
        public LabelAxisFormatter(String[] axisLabels)
        {
            labels = axisLabels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis)
        {
            int labelCount = labels.length;

            if (axis == null && labelCount <= 0)
                return "";

            float axisRange = axis.mAxisMaximum / labelCount;
            int k = (int) (value / axisRange);

            if (k >= 0 && k < labelCount)
                return labels[k];
            return "";
        }

    }
}
