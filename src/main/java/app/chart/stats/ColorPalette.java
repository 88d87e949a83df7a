/*
 * Holds fixed RGB colors for chart data sets and hands them out as arrays.
 */
package app.chart.stats;

import android.graphics.Color;

public class ColorPalette
{
    public static final int amberColor = Color.rgb(255, 193, 7); // Amber
    public static final int blueColor =  Color.rgb(33, 150, 243); // Blue
    public static final int greenColor =  Color.rgb(76, 175, 80); // Green
    public static final int lightGreyColor =  Color.rgb(230, 230, 230); // Light grey
    private static final int redColor =  Color.rgb(244, 67, 54); // Red
    private static final int purpleColor = Color.rgb(103, 58, 183); // Deep purple
    private static final int indigoColor = Color.rgb(63, 81, 243); // Indigo
    private static final int blueGreyColor = Color.rgb(144, 164, 174); // Blue grey


    /**
     * Each call builds a new array, so a caller may change it without affecting later calls.
     */
    public static int[] getThreeColors()
    {
        int [] colors = {blueColor, greenColor, amberColor};
        return colors;
    }

    public static int[] getChartColors()
    {
        int[] colors = {
                Color.rgb(196,255,87), // Lime green
                Color.rgb(79, 232,155), // Cyan Green
                Color.rgb(87, 172, 255), // Blue
                Color.rgb(144, 67, 232), // Purple
                Color.rgb(255, 99, 124), // Red
        };
        return colors;
    }

    /**
     * Holds the same five colors as getChartColors in the same order, with light grey added as the
     * sixth, so indexes 0 to 4 match between the two arrays.
     */
    public static int[] getChartColorsWithGrey()
    {
        int[] colors = {
                Color.rgb(196,255,87), // Lime green
                Color.rgb(79, 232,155), // Cyan Green
                Color.rgb(87, 172, 255), // Blue
                Color.rgb(144, 67, 232), // Purple
                Color.rgb(255, 99, 124), // Red
                lightGreyColor
        };
        return colors;
    }
}
