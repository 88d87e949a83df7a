package app.chart.stats;

import android.graphics.Color;

import c.f.a.a.d.k;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.List;

/**
 * Applies a fixed look to bar and pie charts. Settings on the data are applied only if data is
 * already set, so call these after setData.
 */
public class ChartStyler
{
    public static void styleBarChart(BarChart chart)
    {
        chart.getDescription().h(Color.DKGRAY);
        // An empty no-data text leaves the chart blank until data arrives.
        chart.setNoDataText("");
        chart.getDescription().m("");
        // Charts are display only; touch and zoom gestures are turned off.
        chart.setTouchEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        c.f.a.a.c.h_2 xAxis = chart.getXAxis();
        xAxis.h(Color.DKGRAY);
        xAxis.I(false);
        xAxis.Q(c.f.a.a.c.h_2.a_2.BOTTOM);
        xAxis.i(14f);
        xAxis.H(false);
        xAxis.J(1f);

        c.f.a.a.c.i axisRight = chart.getAxisRight();
        axisRight.g(false);
        c.f.a.a.c.i axisLeft = chart.getAxisLeft();
        axisLeft.G(0f);
        axisLeft.c0(0);
        axisLeft.E(0);
        axisLeft.h(0);
        axisLeft.I(false);
        axisLeft.H(false);

        c.f.a.a.c.e_2 legend = chart.getLegend();
        legend.g(false);
        // This is null until data is set. In that case only the chart, axis and legend settings
        // take effect.
        c.f.a.a.d.a_2 barData = chart.getBarData();
        if ( barData != null) {
            List<c.f.a.a.g.b.a_2> dataSets = barData.g();
            barData.t(true);
            barData.v(Color.DKGRAY);
            barData.u(false);
            barData.x(0.75f);

            // Only bar datasets get the one-decimal formatter. Other dataset types in the list are
            // left as they are.
            for (c.f.a.a.g.b.a_2 dataSet : dataSets) {
                if (dataSet instanceof c.f.a.a.d.b_2) {
                    c.f.a.a.d.b_2 barDataSet = (c.f.a.a.d.b_2)dataSet;
                    barDataSet.C0( 0f );
                    barDataSet.u( new DecimalValueFormatter( 1 ) );
                }
            }

        }

    }

    public static void stylePieChart(PieChart chart)
    {
        chart.getDescription().h(Color.DKGRAY);
        chart.setNoDataText("");
        chart.getDescription().m("");
        chart.setTouchEnabled(false);

        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(70);
        chart.setTransparentCircleRadius(0);
        chart.setDrawEntryLabels(false);
        (chart).getDescription().m("");
        chart.setHighlightPerTapEnabled(false);
        chart.setRotationEnabled(false);

        c.f.a.a.c.e_2 legend = chart.getLegend();
        legend.J(c.f.a.a.c.e_2.d_2.RIGHT);
        legend.K(c.f.a.a.c.e_2.g_2.BOTTOM);
        legend.H(c.f.a.a.c.e_2.c_2.CIRCLE);
        legend.I(12f);
        legend.g(true);

        // Same rule as for bars: nothing here runs without data. The same data object is then set
        // on the chart again.
        k data = chart.getData();
        if (data != null)
        {
            k pieData = data;
            pieData.t(false);

            chart.setData(pieData);
        }
    }


    /**
     * String.format uses the default locale, so the decimal separator follows the device. For
     * example, with 2 places 3.14159 becomes "3.14".
     */
    public static class DecimalValueFormatter implements c.f.a.a.e.d_2
    {
        /**
         * The constructor always overwrites this default.
         */
        int decimalPlaces = 1;

        public DecimalValueFormatter(int decimals)
        {
            decimalPlaces = decimals;
        }

        @Override
        public String a(float value, c.f.a.a.d.j entry, int dataSetIndex, c.f.a.a.j.j viewPortHandler)
        {
            return String.format("%." + decimalPlaces + "f", value);
        }
    }

    /**
     * Divides the value by axis.F / labels.length and truncates the result to pick a label. With 4
     * labels and axis.F of 8, value 5 gives 5 / 2 = 2.5, so labels[2]. A band outside the labels
     * gives "".
     */
    public static class LabelAxisFormatter implements c.f.a.a.e.c_2
    {
        String[] labels;
        public LabelAxisFormatter(String[] axisLabels)
        {
            labels = axisLabels;
        }

        @Override
        public String a(float value, c.f.a.a.c.a_2 axis)
        {
            int labelCount = labels.length;

            if (axis == null && labelCount <= 0)
                return "";

            float axisRange = axis.F / labelCount;
            // The cast truncates toward zero, so values just below zero still map to labels[0].
            int k = (int) (value / axisRange);

            if (k >= 0 && k < labelCount)
                return labels[k];
            return "";
        }

    }
}
