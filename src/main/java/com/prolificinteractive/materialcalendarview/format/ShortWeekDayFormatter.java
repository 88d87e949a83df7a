package com.prolificinteractive.materialcalendarview.format;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

/**
 * This class uses the {@link DayOfWeek#getDisplayName(TextStyle, Locale)} method to get
 * a short textual representation of this {@link DayOfWeek} that is
 * localized given the default locale.
 */
public final class ShortWeekDayFormatter implements WeekDayFormatter {

    @Override
    public CharSequence format(DayOfWeek dayOfWeek) {
        // The default locale is read on every call, so a locale change shows in the next label
        // without a new formatter.
        return dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }

}
