// Stand-in for material-calendarview 2.x's WeekDayFormatter (not served); the project's formatters implement it.
package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

public interface WeekDayFormatter {
    CharSequence format(DayOfWeek dayOfWeek);
}
