/*
 * Robolectric tests cover the team schedule screen. A month calendar marks days that have
 * schedules with dot spans, clicking a day lists that day's schedules, and add, edit and delete go
 * through an editor started for result. Schedules are written with FireUtil and read back from
 * CloudData.docs under teams/<team>/schedules/<id>. CloudSession.await blocks until a condition
 * holds; it is also called with an always-true condition as a settle step after actions. The
 * editor's result is handed back to the list by hand, because Robolectric never runs the started
 * activity.
 */
package com.activity.cirport;

import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AccountType;
import app.model.FireUtil;
import app.model.Schedule;
import app.util.DateUtils;

import com.google.firebase.Timestamp;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.system.cirport.CloudSession;
import com.system.cirport.R;
import com.system.cirport.backend.CloudData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The team's schedules in a month calendar, added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCalendarTest {
    /**
     * Team id returned by createTeam; it scopes every document path the tests read.
     */
    private String team;
    /**
     * Taken once per test instance, so every day() call resolves against the same year and month.
     */
    private final Calendar now = Calendar.getInstance();

    @Before
    public void signIn() {
        CloudSession.signIn(true);
        team = CloudSession.createTeam("Dojo");
    }

    /** A day of the shown month (0 = this month) at the given hour. */
    private Date day(int months, int day, int hour) {
        // The trailing zeros clear the finer time fields, so two calls with the same arguments
        // give equal Dates that also match the times the editor stores from the pickers. For
        // example, day(0, 12, 9) is the 12th of the current month at 09:00.
        return DateUtils.setDateTime(new Date(), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + months, day, hour, 0, 0, 0);
    }

    private String seed(String title, Date start, Date end) {
        Schedule s = new Schedule();
        s.title = title;
        s.period = new Schedule.DateRange(start, end);
        // A one-element holder, because the lambda can only capture effectively final locals. The
        // await below blocks until the save callback has stored the new document id.
        String[] id = {null};
        FireUtil.saveScheduleDocument(AccountType.teams, team, s, (ref, e) -> id[0] = ref.getId());
        await(() -> id[0] != null);
        return id[0];
    }

    private Map<String, Object> stored(String id) {
        return CloudData.docs.get("teams/" + team + "/schedules/" + id);
    }

    private ScheduleListActivity open() {
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        await(() -> true);
        return list;
    }

    private TextView cell(Activity a, int day) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by case-insensitive containment, so searching for 1 also finds
        // 10, 11 and 21. The loop keeps only the cell whose text is exactly the day.
        a.findViewById(R.id.calendarView).findViewsWithText(found, String.valueOf(day), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found)
            if (((TextView) v).getText().toString().equals(String.valueOf(day))) return (TextView) v;
        throw new AssertionError("no day " + day);
    }

    private boolean dotted(Activity a, int day) {
        CharSequence text = cell(a, day).getText();
        // A day counts as dotted when its text is Spanned and carries at least one DotSpan. Plain
        // text means no schedule was marked on that day.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
    }

    private ArrayList<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // Creates the row views so that the child count and children reflect the adapter. Titles
        // come back in row order and print like [a, b].
        shadowOf(list).populateItems();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        return titles;
    }

    /** Date dialog, then time dialog, as DateTimePicker shows them; returns the day the date dialog opened at. */
    private int pick(Activity a, int button, Date date) {
        a.findViewById(button).performClick();
        await(() -> true);
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Read before the update, so the caller can check which day the editor preset; it is 11
        // when editing a schedule that ends on the 11th.
        int opened = dd.getDatePicker().getDayOfMonth();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        dd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // Confirming the date dialog opens the time dialog, which is then the latest dialog.
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        return opened;
    }

    /** Runs the edit screen the list started and hands its result back to the list. */
    private EditScheduleActivity edit(ScheduleListActivity list) {
        // Consumes the list's next start-for-result intent, so call it once per editor the list
        // started.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditScheduleActivity.class, started).setup().get();
    }

    private void save(ScheduleListActivity list, EditScheduleActivity edit, int button) {
        edit.findViewById(button).performClick();
        await(edit::isFinishing);
        // A fresh intent for the same component works as the request key. Robolectric matches
        // requests with Intent.filterEquals, which ignores extras.
        shadowOf(list).receiveResult(new Intent(list, EditScheduleActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> true);
    }

    @Test
    public void monthShowsDotsOnScheduledDays() {
        seed("keiko", day(0, 10, 18), day(0, 11, 20));
        ScheduleListActivity list = open();
        // The schedule runs from the 10th at 18:00 to the 11th at 20:00, so both days are dotted
        // and the 12th is not. Clicking the 11th still lists the schedule.
        assertTrue(dotted(list, 10));
        assertTrue(dotted(list, 11));
        assertFalse(dotted(list, 12));
        cell(list, 11).performClick();
        assertEquals("[keiko]", rows(list).toString());
    }

    @Test
    public void addedScheduleShowsOnItsDay() {
        ScheduleListActivity list = open();
        list.findViewById(R.id.button_add).performClick();
        EditScheduleActivity edit = edit(list);
        ((EditText) edit.findViewById(R.id.editText_title)).setText("shiai");
        ((EditText) edit.findViewById(R.id.editText_place)).setText("budokan");
        ((EditText) edit.findViewById(R.id.editText_belongings)).setText("bogu");
        ((EditText) edit.findViewById(R.id.editText_note)).setText("8:30 meet");
        pick(edit, R.id.button_start, day(0, 12, 9));
        pick(edit, R.id.button_end, day(0, 12, 17));
        save(list, edit, R.id.button_toolbar_right);

        assertTrue(dotted(list, 12));
        cell(list, 12).performClick();
        assertEquals("[shiai]", rows(list).toString());
        // This is the team's only schedule document. The belongings text is stored under bringing,
        // and period is a map whose start is a Timestamp.
        Map<String, Object> doc = CloudData.docs.entrySet().stream()
                .filter(e -> e.getKey().startsWith("teams/" + team + "/schedules/")).findFirst().get().getValue();
        assertEquals("budokan", doc.get("place"));
        assertEquals("bogu", doc.get("bringing"));
        assertEquals(day(0, 12, 9), ((Timestamp) ((Map<?, ?>) doc.get("period")).get("start")).toDate());
    }

    @Test
    public void editedScheduleMovesItsDots() {
        String id = seed("keiko", day(0, 10, 18), day(0, 11, 20));
        ScheduleListActivity list = open();
        cell(list, 10).performClick();
        ListView rows = list.findViewById(R.id.listView);
        // Called only for its side effect of creating the row views before getChildAt(0).
        rows(list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        EditScheduleActivity edit = edit(list);
        assertEquals("keiko", ((EditText) edit.findViewById(R.id.editText_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText_title)).setText("gasshuku");
        // The end picker opens at the stored end day, the 11th, and is moved to the 12th at noon.
        // The list then shows the new title on a dotted 12th.
        assertEquals(11, pick(edit, R.id.button_end, day(0, 12, 12)));
        save(list, edit, R.id.button_toolbar_right);

        assertTrue(dotted(list, 12));
        assertEquals("[gasshuku]", rows(list).toString());
        // The same document id is kept, so an edit updates the document rather than adding a new
        // one.
        assertEquals("gasshuku", stored(id).get("title"));
    }

    @Test
    public void deletedScheduleLeavesTheCalendar() {
        String id = seed("keiko", day(0, 10, 18), day(0, 10, 20));
        ScheduleListActivity list = open();
        cell(list, 10).performClick();
        rows(list);
        deleteFirstRow(list);

        // Deletion removes the stored document, the day's dot and the listed row.
        assertNull(stored(id));
        assertFalse(dotted(list, 10));
        assertEquals("[]", rows(list).toString());
    }

    private void deleteFirstRow(ScheduleListActivity list) {
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        EditScheduleActivity edit = edit(list);
        edit.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(edit::isFinishing);
        shadowOf(list).receiveResult(new Intent(list, EditScheduleActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> true);
    }

    private static void nextMonth(ScheduleListActivity list) {
        ArrayList<View> next = new ArrayList<>();
        // The calendar's next-month arrow is found by its content description rather than by its
        // text.
        list.findViewById(R.id.calendarView).findViewsWithText(next, "Go to next", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        next.get(0).performClick();
    }

    @Test
    public void nextMonthLoadsItsSchedules() {
        seed("taikai", day(1, 20, 9), day(1, 20, 17));
        ScheduleListActivity list = open();
        // Next month's schedule is not dotted in the current month. After moving on, the test
        // waits until day 20 is dotted, then checks that the title shows the new month exactly
        // once in yyyy / M form.
        assertFalse(dotted(list, 20));
        nextMonth(list);
        await(() -> dotted(list, 20));
        Date shown = day(1, 1, 0);
        ArrayList<View> title = new ArrayList<>();
        list.findViewById(R.id.calendarView).findViewsWithText(title, DateUtils.format(shown, "yyyy / M"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }

    @Test
    public void scheduleOverTheMonthEndIsListedOnceAndDeletedFromBothMonths() {
        // The schedule runs from the 28th of this month to the 2nd of the next, so it spans both
        // months. It is opened from the 2nd after moving to the next month, and once it is deleted
        // the 2nd loses its dot.
        String id = seed("gasshuku", day(0, 28, 9), day(1, 2, 17));
        ScheduleListActivity list = open();
        nextMonth(list);
        await(() -> true);
        cell(list, 2).performClick();
        assertEquals("[gasshuku]", rows(list).toString());
        deleteFirstRow(list);

        assertNull(stored(id));
        assertFalse(dotted(list, 2));
        assertEquals("[]", rows(list).toString());
    }

    @Test
    public void endBeforeStartIsSavedInOrder() {
        // Builds the editor directly with an empty Schedule in Create mode, without going through
        // the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScheduleActivity.class);
        intent.putExtra("SCHEDULE", new Schedule());
        intent.putExtra("MODE", com.system.cirport.EditMode.Create);
        EditScheduleActivity edit = Robolectric.buildActivity(EditScheduleActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.editText_title)).setText("kangeiko");
        pick(edit, R.id.button_start, day(0, 20, 6));
        // The end is picked two days before the start. The saved result and the stored document
        // hold the dates swapped: start on the 18th, end on the 20th.
        pick(edit, R.id.button_end, day(0, 18, 6));
        edit.findViewById(R.id.button_toolbar_right).performClick();
        await(edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Schedule saved = (Schedule) shadowOf(edit).getResultIntent().getSerializableExtra("SCHEDULE");
        assertEquals(day(0, 18, 6), saved.period.start);
        assertEquals(day(0, 20, 6), saved.period.end);
        // The saved Schedule's eventId is the document id used in the stored path.
        Map<?, ?> period = (Map<?, ?>) stored(saved.eventId).get("period");
        assertEquals(day(0, 18, 6), ((Timestamp) period.get("start")).toDate());
    }
}
