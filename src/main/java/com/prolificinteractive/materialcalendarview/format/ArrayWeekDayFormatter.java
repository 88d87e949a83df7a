package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

/**
 * Take an array of CharSequence and format them as the name of the week day.
 *
 * The array need to have only 7 elements.
 */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

    private final CharSequence[] labels;

    /**
     * Format week labels with the provided array.
     *
     * @param labels list of 7 labels representing the week days
     */
    public ArrayWeekDayFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (labels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence format(DayOfWeek dayOfWeek) {
        // DayOfWeek values run 1 (Monday) to 7 (Sunday), so labels[0] is Monday's label and SUNDAY
        // reads labels[6].
        return labels[dayOfWeek.getValue() - 1];
    }
}
