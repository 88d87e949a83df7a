/*
 * Holds the fields DateUtils.getFields reads from a Calendar, with hour on the 24-hour clock.
 */
package app.util;

/**
 * The parts of a date in the default time zone. The month is 1-based (January is 1).
 */
public class DateFields {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
}
