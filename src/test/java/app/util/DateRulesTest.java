/*
 * Checks the date rules on local times parsed with a single pattern: DateUtils' field, day and
 * month helpers, and the bounds that MatchQueries and Schedule use. isBetween stops at its end
 * moment, while match and schedule filters take in the whole end day, and the tests set these side
 * by side.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.kendo.stats.Match2;
import app.kendo.stats.MatchQueries;
import app.model.Schedule;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateRulesTest {

    private static Date at(String text) {
        // The pattern has no seconds, and text that does not fit it parses to null.
        return DateUtils.parse(text, "yyyy/MM/dd HH:mm");
    }

    private static Schedule schedule(String title, String start, String end) {
        Schedule s = new Schedule();
        s.title = title;
        s.period.start = at(start);
        s.period.end = at(end);
        return s;
    }

    @Test
    public void fieldsAndDayBounds() {
        // getFields returns a one-based month, so the third month reads as 3.
        DateFields f = DateUtils.getFields(at("2024/03/09 14:05"));
        assertEquals(Arrays.asList(2024, 3, 9, 14, 5), Arrays.asList(f.year, f.month, f.day, f.hour, f.minute));
        assertEquals("2024/03/09 00:00", DateUtils.format(DateUtils.startOfDay(at("2024/03/09 14:05")), "yyyy/MM/dd HH:mm"));
        // The end of day is the day's last second, 23:59:59.
        assertEquals("2024/03/09 23:59:59", DateUtils.format(DateUtils.toEndOfDay(at("2024/03/09 14:05")), "yyyy/MM/dd HH:mm:ss"));
        assertEquals("2024/03/01", DateUtils.format(DateUtils.startOfMonth(at("2024/03/09 14:05")), "yyyy/MM/dd"));
        // createDate takes a zero-based month, so month 1 gives the first day of the second month.
        assertEquals("2024/02/01", DateUtils.format(DateUtils.createDate(2024, 1, 1), "yyyy/MM/dd"));
        // Adding 30 days to the 31st of a 31-day month lands on the 30th of the next, 30-day
        // month.
        assertEquals("2024/04/30", DateUtils.format(DateUtils.add(at("2024/03/31 00:00"), 30, Calendar.DATE), "yyyy/MM/dd"));
        assertEquals(null, DateUtils.parse("not a date", "yyyy/MM/dd HH:mm"));
    }

    @Test
    public void betweenIsInclusiveAndOpenWithoutABound() {
        // The start bound counts as inside: a date equal to the start is between.
        assertTrue(DateUtils.isBetween(at("2024/03/01 00:00"), at("2024/03/01 00:00"), at("2024/03/02 00:00")));
        // A null start leaves the range open below, so a much earlier date still counts.
        assertTrue(DateUtils.isBetween(null, at("2020/01/01 00:00"), at("2024/03/02 00:00")));
        // The end bound is the exact moment given: one minute past it is outside.
        assertFalse(DateUtils.isBetween(at("2024/03/01 00:00"), at("2024/03/02 00:01"), at("2024/03/02 00:00")));
        // The span runs from the evening of the 28th to the morning of the 1st and passes a leap
        // day, so it touches three calendar days.
        assertEquals(3, DateUtils.getDaysBetween(at("2024/02/28 18:00"), at("2024/03/01 09:00")).size());

        // a match in the end day's last second is still in the range
        Match2 late = new Match2();
        // This match is 59.5 seconds after 23:59 on the end day. Unlike isBetween, filterMatches
        // carries the end bound through to the end of that day.
        late.meta.date = new Date(at("2024/03/02 23:59").getTime() + 59500);
        assertEquals(1, MatchQueries.filterMatches(Arrays.asList(late), null, null, null, null,
                at("2024/03/01 00:00"), at("2024/03/02 00:00")).size());
    }

    @Test
    public void monthsOfAPeriod() {
        // Each month the period touches gives one "yyyyMM" key, in order, across the year change.
        // A period inside one month gives a single key.
        assertEquals(Arrays.asList("202312", "202401", "202402"),
                Schedule.MonthIndex.monthsBetween(at("2023/12/31 10:00"), at("2024/02/01 09:00")));
        assertEquals(Arrays.asList("202403"), Schedule.MonthIndex.monthsBetween(at("2024/03/01 10:00"), at("2024/03/31 09:00")));
    }

    @Test
    public void schedulesOnADayIncludeTheirFirstAndLastDay() {
        List<Schedule> items = Arrays.asList(
                schedule("camp", "2024/03/01 18:00", "2024/03/03 12:00"),
                schedule("practice", "2024/03/02 19:00", "2024/03/02 21:00"),
                schedule("tournament", "2024/03/10 09:00", "2024/03/10 17:00"));
        // The three-day camp counts on its middle day, and the results keep the input order.
        List<Schedule> onSecond = Schedule.filterOnDate(items, at("2024/03/02 08:00"));
        assertEquals(2, onSecond.size());
        assertEquals("camp", onSecond.get(0).title);
        assertEquals("practice", onSecond.get(1).title);
        // At 23:00 on the camp's last day, after its 12:00 end, the camp still counts, because the
        // whole day is compared.
        assertEquals(1, Schedule.filterOnDate(items, at("2024/03/03 23:00")).size());
        assertEquals(0, Schedule.filterOnDate(items, at("2024/03/04 12:00")).size());
    }
}
