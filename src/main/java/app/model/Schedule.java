/*
 * Models a calendar event and converts it to and from string-keyed maps that use Firebase
 * Timestamps. populate reads such a map, overwriting only fields whose keys are present, and hands
 * nested maps to DateRange, PrivacySettings and Reminder. toMap writes the same keys back, and
 * DateRange adds a monthIndex of "yyyyMM" keys that MonthIndex computes from the period. Several
 * keys differ from field names: allDay is "isAllDay", privacy is "private" and reminders is
 * "replay". filterOnDate picks the events whose period reaches a given day.
 */
package app.model;

import app.util.DateUtils;
import com.google.firebase.Timestamp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schedule implements Serializable {


    // ---------------------------------------------------------------------------------------
    // data model

    public String eventId;
    /**
     * Start and end of the event; toMap stores them as Timestamps together with the months they
     * span.
     */
    public DateRange period;
    public Date      createdAt;
    public Date      updatedAt;
    public String    title;      // title of event
    public String    place;      // place of event
    public String    bringing;   // items to bring
    public String    note;       // notes regards event
    public boolean   allDay;     // true if all day event
    public String    image;

    public EventColor iconColor;
    /**
     * Kept as free text; neither populate nor toMap checks its value.
     */
    public String      repeats;     // 繰り返し周期
    public PrivacySettings   privacy;

    /**
     * Written as the "replay" map, with each reminder name as a key and its minutes as the value.
     */
    public List<Reminder>    reminders; // reminder time


    // ---------------------------------------------------------------------------------------
    // constructor

    public Schedule() {


        // init event
        eventId   = "";

        // init period
        Date date = new Date();
        // DateRange keeps the references it is given, so period.start, period.end, createdAt and
        // updatedAt all begin as one Date object. The result is a zero-length event at creation
        // time until populate replaces those values.
        period    = new DateRange(date, date);
        createdAt = date;
        updatedAt = date;

        // additional
        title     = "";
        place     = "";
        bringing  = "";
        note      = "";
        allDay    = false;
        image     = "";
        iconColor = EventColor.none;
        repeats   = "";   // 繰り返し周期

        // privacy
        privacy   = new PrivacySettings();

        // reminders
        reminders = new ArrayList<>();


    }


    // privacy flag and the members of an event
    static class PrivacySettings implements Serializable {

        // property
        public boolean isPrivate;
        /**
         * Member keys. toMap writes each one as a map key with value 1, so a name listed twice is
         * written once.
         */
        List<String>   members;

        public PrivacySettings() {
            isPrivate = false;
            members   = new ArrayList<>();
        }

        /**
         * Keys found under "members" are appended to the current list without clearing it, so
         * reading into an object that already has members adds to them. An "isPrivate" value that
         * is not a Boolean fails the cast with an exception.
         */
        public void populate(Map<String, Object> item) {
            if (item.containsKey("isPrivate"))
                isPrivate = (boolean) item.get("isPrivate");
            if (item.containsKey("members")) {
                Map<String,Object> dic = (Map<String, Object>) item.get("members");
                for (String key : dic.keySet())
                    members.add(key);
            }
        }

        /**
         * Mirrors populate: members become keys of a nested map, which populate reads back through
         * keySet.
         */
        public Map<String, Object> toMap() {
            Map<String,Object> item = new HashMap<>();
            Map<String,Object> dic = new HashMap<>();
            for (String name : members)
                dic.put(name, 1);
            item.put("isPrivate", isPrivate);
            item.put("members", dic);
            return item;
        }
    }


    public enum EventColor {
        red,    // = "red"
        blue,   // = "blue";
        orange, // = "orange";
        gray,   // = "gray";
        green,  // = "green";
        none;   // = "none";

        /**
         * Compares id with each color's text in turn and returns none for anything unmatched. id
         * must not be null, because equals is called on it.
         */
        public static EventColor parse(String id) {
            if (id.equals(red.toString()))
                return red;
            else if (id.equals(blue.toString()))
                return blue;
            else if (id.equals(orange.toString()))
                return orange;
            else if (id.equals(gray.toString()))
                return gray;
            else if (id.equals(green.toString()))
                return green;
            else
                return none;
        }

        public String toString() {
            if (this == red)
                return "red";
            else if (this == blue)
                return "blue";
            else if (this == orange)
                return "orange";
            else if (this == gray)
                return "gray";
            else if (this == green)
                return "green";
            else
                return "none";
        }
    }

    /**
     * A named reminder offset in minutes, stored as one name-to-minutes map entry.
     */
    static class Reminder implements Serializable {


        public String name;
        public int    minutes;

        public Reminder() {
            name     = "";
            minutes  = 0;
        }
        public Reminder(String name, int minutes) {
            this.name    = name;
            this.minutes = minutes;
        }

        /**
         * Only whole-number values (Integer, or Long as stored) become reminders, and any other
         * value type is dropped. The order follows the map's key iteration.
         */
        public static List<Reminder> fromMap(Map<String,java.lang.Object> data) {
            List<Reminder> array = new ArrayList<>();
            for (String name : data.keySet()) {
                if (data.containsKey(name)) {
                    Object obj = data.get(name);
                    if (obj instanceof Integer || obj instanceof Long) {
                        // intValue narrows a Long, so a stored value outside the int range wraps
                        // instead of failing.
                        int minutes = ((Number) obj).intValue();
                        Reminder reminder = new Reminder(name, minutes);
                        array.add(reminder);
                    }
                }
            }
            return array;
        }

        /**
         * Reminders that share a name collapse into one entry, and the later one in the list wins.
         * An empty list gives an empty map.
         */
        public static Map<String,Object> toMap(List<Reminder> array) {
            Map<String,Object> data = new HashMap<>();
            for (Reminder reminder : array)
                data.put(reminder.name, reminder.minutes);
            return data;
        }

    }

    public static class MonthIndex implements Serializable {

        public Date start;
        public Date end;

        public MonthIndex(Date start, Date end) {
            this.start = start;
            this.end   = end;
        }

        public List<String> listMonths() {
            return monthsBetween(start, end);
        }


        // months between 2 days.
        public static List<String> monthsBetween(Date start, Date end) {
            List<String> months = new ArrayList<>();

            // treatment of calendar
            start = DateUtils.startOfDay(DateUtils.startOfMonth(start));
            end   = DateUtils.startOfDay(end);

            // create list of months
            months.add(DateUtils.format(start, "yyyyMM"));
            // The compare check stops once the next month begins after end. The isSameMonth check
            // stops right after end's own month is added, so end's month appears once and no later
            // month is listed.
            for ( ; ; ) {
                start = DateUtils.add(start, 1, Calendar.MONTH);

                // compare end Date
                int compare = DateUtils.compare(start, end);
                if (compare > 0)
                    break;
                months.add(DateUtils.format(start, "yyyyMM"));

                // recognized as same month
                if (DateUtils.isSameMonth(start, end))
                    break;
            }
            return months;

        }

        /**
         * Each month string becomes a key with value 1, so the map acts as a set of the months the
         * span reaches.
         */
        public Map<String, Object> toMap() {
            List<String> months = listMonths();
            Map<String, Object> data = new HashMap<>();
            for (String month : months) {
                data.put(month , 1);
            }
            return data;
        }
    }


    static public class DateRange implements Serializable {
        public Date start;
        public Date end;

        /**
         * start and end are the same Date object here, so the range is empty at the moment it is
         * created.
         */
        public DateRange() {
            start = new Date();
            end   = start;
        }

        public DateRange(Date start, Date end) {
            this.start = start;
            this.end   = end;
        }

        /**
         * Values must be Firebase Timestamp objects, as toMap writes them. An absent key leaves
         * that bound as it was.
         */
        public void populate(Map<String, Object> item) {
            if (item.containsKey("start"))
                start = ((Timestamp) item.get("start")).toDate();
            if (item.containsKey("end"))
                end = ((Timestamp) item.get("end")).toDate();
        }

        /**
         * monthIndex is recomputed from the current start and end on every call, and populate
         * never reads it back.
         */
        public Map<String,Object> toMap() {
            Map<String, Object> item = new HashMap<>();
            item.put("start", new Timestamp(start));
            item.put("end",   new Timestamp(end));
            MonthIndex monthIndex = new MonthIndex(start, end);
            item.put("monthIndex", monthIndex.toMap());
            return item;
        }
    }


    /**
     * Each field changes only when its key is present, so a partial map updates just those fields.
     * The casts expect the types toMap writes: Timestamps for dates, Strings, a Boolean for
     * "isAllDay" and nested maps. Any other type raises ClassCastException.
     */
    public void populate(Map<String, Object> item) {

        if (item.containsKey("createdAt"))
            createdAt = ((Timestamp) item.get("createdAt")).toDate();
        if (item.containsKey("updatedAt"))
            updatedAt = ((Timestamp) item.get("updatedAt")).toDate();
        if (item.containsKey("updatedBy")) {
            String updatedBy = (String) item.get("updatedBy");
        }
        if (item.containsKey("title"))
            title = (String) item.get("title");
        // The existing period is updated in place, so a map that holds only "start" keeps the
        // current end.
        if (item.containsKey("period")) {
            Map<String,Object> dic = (Map<String, Object>) item.get("period");
            period.populate(dic);
        }
        if (item.containsKey("place"))
            place     = (String) item.get("place");
        if (item.containsKey("bringing"))
            bringing  = (String) item.get("bringing");
        if (item.containsKey("note"))
            note      = (String) item.get("note");
        if (item.containsKey("isAllDay"))
            allDay    = (boolean) item.get("isAllDay");
        if (item.containsKey("image"))
            image     = (String) item.get("image");
        // Unrecognized color text falls back to none through EventColor.parse.
        if (item.containsKey("iconColor")) {
            String color = (String) item.get("iconColor");
            iconColor = EventColor.parse(color);
        }
        if (item.containsKey("repeats"))
            repeats = (String) item.get("repeats");
        // privacy.populate appends member keys to the existing list, while reminders below are
        // replaced whole.
        if (item.containsKey("private")) {
            Map<String, Object> dic = (Map<String, Object>) item.get("private");
            privacy.populate(dic);
        }
        if (item.containsKey("replay")) {
            Map<String, Object> dic = (Map <String, Object>) item.get("replay");
            reminders = Reminder.fromMap(dic);
        }

    }

    public Map<String,Object> toMap() {
        // The current user's id is written as "updatedBy"; eventId is not part of the map.
        String id = FireUtil.getCurrentUserId();

        Map<String, Object> item = new HashMap<>();
        item.put("createdAt", new Timestamp(createdAt));
        item.put("updatedAt", new Timestamp(updatedAt));
        item.put("updatedBy", id);
        item.put("title",     title);
        item.put("period",    period.toMap());
        item.put("place",     place);
        item.put("bringing",  bringing);
        item.put("note",      note);
        item.put("isAllDay",  allDay);
        item.put("image",     image);
        item.put("iconColor", iconColor.toString());
        item.put("repeats",   repeats);
        item.put("private",   privacy.toMap());
        item.put("replay",    Reminder.toMap(reminders));

        return item;
    }



    // Utility function
    static public List<Schedule> filterOnDate(List<Schedule> items, Date date) {
        List<Schedule> result = new ArrayList<>();
        for (Schedule item : items) {
            // An event matches when date lies between its bounds or falls on the same day as
            // either bound. The same-day checks keep an event that runs from 10:00 to 12:00 when
            // date is midnight of that day, a time before its start. Input order is kept.
            if (DateUtils.isBetween(item.period.start, date, item.period.end) ||
                DateUtils.isSameDay(item.period.start, date) ||
                DateUtils.isSameDay(item.period.end,   date)) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Sets the same defaults as the no-argument constructor, but with the given eventId.
     */
    public Schedule(String eventId) {
        this.eventId = eventId;
        // init period
        Date date = new Date();
        period    = new DateRange(date, date);
        createdAt = date;
        updatedAt = date;

        // additional
        title     = "";
        place     = "";
        bringing  = "";
        note      = "";
        allDay    = false;
        image     = "";
        iconColor = EventColor.none;
        repeats   = "";   // 繰り返し周期

        // privacy
        privacy   = new PrivacySettings();

        // reminders
        reminders = new ArrayList<>();

    }



}
