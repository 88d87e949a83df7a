package app.chart.stats;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * Rounds the value divided by (axis.getAxisRange() / labels.size()) to the nearest label index. With 5
 * labels, axis.getAxisRange() of 10 and value 3.2, round(1.6) gives labels[2].
 */
public class ListAxisFormatter implements IAxisValueFormatter {
    private List<String> labels;

    public ListAxisFormatter(List<String> xLabels)
    {
        labels = xLabels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        int amount = labels.size();
        if (axis == null || amount < 0)  {
            return "";
        }

        float axisRange = axis.getAxisRange() / amount;

        int k = Math.round(value / axisRange);

        if (k >= 0 && k < amount) {
            return labels.get(k);
        }
        return "";
    }

}
