package app.chart.stats;

import java.util.List;

/**
 * Rounds the value divided by (axis.n() / labels.size()) to the nearest label index. With 5
 * labels, axis.n() of 10 and value 3.2, round(1.6) gives labels[2].
 */
public class ListAxisFormatter implements c.f.a.a.e.c_2 {
    private List<String> labels;

    public ListAxisFormatter(List<String> xLabels)
    {
        labels = xLabels;
    }

    @Override
    public String a(float value, c.f.a.a.c.a_2 axis)
    {
        int amount = labels.size();
        if (axis == null || amount < 0)  {
            return "";
        }

        int valueCount = amount;
        float axisRange = axis.n() / valueCount;

        int k = Math.round(value / axisRange);

        if (k >= 0 && k < valueCount) {
            return labels.get(k);
        }
        return "";
    }

}
