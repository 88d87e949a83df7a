/*
 * Builds, moves and compares Dates through a Calendar in the default zone. Most helpers route
 * through getFields and setDateTime, so the 1-based DateFields month is turned back to 0-based
 * before each set.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers in the default time zone. Months passed in are 0-based as in Calendar;
 * DateFields.month is 1-based.
 */
public class DateUtils {

    /**
     * A new SimpleDateFormat is made on every call, so no formatter is ever shared between
     * threads.
     */
    public static String format(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateRange(Date start, Date end, String pattern) {
        return format(start, pattern) + " - " + format(end, pattern);
    }

    // null when the text doesn't match the pattern
    public static Date parse(String text, String pattern) {
        if (text == null) return null;
        try {
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // a match, so trailing characters still give a Date.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Needs a non-null date; only format, parse, isSameDay, isSameMonth and isBetween check for
     * null.
     */
    public static DateFields getFields(Date date) {
        Calendar calendar = toCalendar(date);
        DateFields fields = new DateFields();
        fields.year = calendar.get(Calendar.YEAR);
        fields.month = calendar.get(Calendar.MONTH) + 1;
        fields.day = calendar.get(Calendar.DAY_OF_MONTH);
        fields.hour = calendar.get(Calendar.HOUR_OF_DAY);
        fields.minute = calendar.get(Calendar.MINUTE);
        return fields;
    }

    /**
     * month is 0-based; Calendar.set with out-of-range values rolls over under the default lenient
     * Calendar, so month 12 becomes January of the next year.
     */
    public static Date setDateTime(Date date, int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Calendar calendar = toCalendar(date);
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    public static Date withTime(Date date, int hour, int minute, int second, int millisecond) {
        DateFields f = getFields(date);
        // Subtracting 1 turns the 1-based DateFields month back into the 0-based month that
        // setDateTime expects; without it every result would land a month late.
        return setDateTime(date, f.year, f.month - 1, f.day, hour, minute, second, millisecond);
    }

    /**
     * Starts from the current time only to get a Calendar, then overwrites every field down to the
     * millisecond, so the result is midnight of the given day.
     */
    public static Date createDate(int year, int month, int day) {
        return setDateTime(new Date(), year, month, day, 0, 0, 0, 0);
    }

    public static Date startOfDay(Date date) {
        return withTime(date, 0, 0, 0, 0);
    }

    public static Date toEndOfDay(Date date) {
        // 23:59:59.999 is the last millisecond of the day, so a !after check against it still
        // includes any time on that day.
        return withTime(date, 23, 59, 59, 999);
    }

    public static Date startOfMonth(Date date) {
        DateFields f = getFields(date);
        // Sets the day to 1 and clears seconds and milliseconds; hour and minute are copied from
        // the input date.
        return setDateTime(date, f.year, f.month - 1, 1, f.hour, f.minute, 0, 0);
    }

    /**
     * calendarField is a Calendar constant such as Calendar.DATE; a negative amount moves back,
     * and Calendar.add carries into larger fields, so adding 1 day to the last day of a month
     * gives the 1st of the next.
     */
    public static Date add(Date date, int amount, int calendarField) {
        Calendar calendar = toCalendar(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static int compare(Date a, Date b) {
        // a must not be null; a null b also throws inside Date.compareTo.
        return a.compareTo(b);
    }

    public static boolean isSameDay(Date a, Date b) {
        // Comparing the formatted yyyyMMdd text matches the calendar day in the default zone
        // rather than a 24-hour distance, so 23:59 and 00:01 of the next day differ.
        return a != null && b != null && format(a, "yyyyMMdd").equals(format(b, "yyyyMMdd"));
    }

    public static boolean isSameMonth(Date a, Date b) {
        return a != null && b != null && format(a, "yyyyMM").equals(format(b, "yyyyMM"));
    }

    // start <= date <= end; a null bound is open
    public static boolean isBetween(Date start, Date date, Date end) {
        if (date == null) return false;
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    // every day from start to end, both included, at the start of the day
    public static List<Date> getDaysBetween(Date start, Date end) {
        List<Date> days = new ArrayList<>();
        // Starts at midnight of start and steps one day at a time while not after end. For
        // example, start at 15:00 on day 10 and end at 09:00 on day 12 give midnights of days 10,
        // 11 and 12; if end is before the start of that day, the list is empty.
        for (Date d = startOfDay(start); !d.after(end); d = add(d, 1, Calendar.DATE)) {
            days.add(d);
        }
        return days;
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
