/*
 * Shows a month calendar where days covered by a loaded schedule carry a dot and weekends are
 * tinted, with a list of the selected day's schedules below it. Schedules are fetched through
 * FireUtil one month at a time, when that month is first shown. Each result is merged into one
 * list by eventId and adds its days to the dot decorator. Picking a day filters that list into the
 * rows the adapter shows. Adding or tapping a schedule opens EditScheduleActivity with request
 * code 100, and its result edits the list before every dot is rebuilt from it.
 */
package com.activity.cirport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.adapter.ScheduleListAdapter;
import app.model.AccountType;
import app.model.Schedule;
import app.model.FireUtil;
import app.util.DateFields;
import app.util.DateUtils;
import app.activity.BaseActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.EditMode;
import com.system.cirport.R;

import org.threeten.bp.DayOfWeek;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ScheduleListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Dots a day in one color when the day is in its own set. The set is a copy of the collection
     * given at construction and grows only through addDate, so later changes to that collection
     * are not seen.
     */
    public static class DotDecorator implements DayViewDecorator {

        private int color;
        private HashSet<CalendarDay> dates;

        public DotDecorator( final int color, final Collection<CalendarDay> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(final CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(final DayViewFacade view) {
            view.addSpan(new DotSpan(5, color));
        }

        public void addDate(final CalendarDay day) {
            this.dates.add(day);
        }
    }

    /**
     * Tints the day numbers of Saturdays and Sundays. highlightColor is static, so each
     * construction replaces the color for every instance, and the parsed default applies only
     * until the first one is built.
     */
    public static class WeekendDecorator implements DayViewDecorator {
        private static int highlightColor = Color.parseColor("#228BC34A");

        public WeekendDecorator(final int color) {
            highlightColor = color;
        }

        @Override
        public boolean shouldDecorate(final CalendarDay day) {
            // getDate gives a threeten LocalDate, so the test uses its DayOfWeek.
            DayOfWeek dow = day.getDate().getDayOfWeek();
            return dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY;
        }

        @Override
        public void decorate(final DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(highlightColor));
        }

    }

    private Button toolbarLeftButton;
    private Button addButton;
    private ListView listView;
    private ScheduleListAdapter adapter;

    private MaterialCalendarView calendarView;
    /**
     * Every schedule fetched or created so far, across all loaded months, merged by eventId in
     * loadMonth.
     */
    private List<Schedule> schedules = new ArrayList<>();
    /**
     * The selected day's slice of schedules; the adapter shows it, and list positions index it.
     */
    private List<Schedule> daySchedules = new ArrayList<>();
    /**
     * Set to now in onCreate and to the picked day by the calendar listener; refreshDaySchedules
     * empties the day list while it is null.
     */
    private Date selectedDate = null;
    /**
     * Turns true once the first successful month load has filled the day list.
     */
    private boolean initialized = false;

    /**
     * Keyed by "yyyyMM"; a month is true once its query has been started, and false again if
     * that query fails.
     */
    private Map<String, Boolean> loadedMonths = new HashMap<>();
    /**
     * Filled by markDate alongside the decorator's set and cleared with it, but the decorator
     * reads only its own copy.
     */
    final ArrayList<CalendarDay> eventDays = new ArrayList<>();

    /**
     * Built while eventDays is still empty, so its dates come only from addDate.
     */
    private DotDecorator eventDecorator = new DotDecorator(Color.GRAY, eventDays);

    /**
     * Called from onCreate after the adapter exists, because the date listener refreshes the
     * adapter.
     */
    private void setupCalendar() {
        calendarView.addDecorator(eventDecorator);
        calendarView.addDecorator(new WeekendDecorator(ContextCompat.getColor(this, R.color.orange)));
        calendarView.setSelectedDate(CalendarDay.today());
        calendarView.setSelectionColor(ContextCompat.getColor(this, R.color.aqua));

        // The title is the year, then " / ", then the month number without padding, so the third
        // month reads as the year followed by " / 3".
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(final CalendarDay day) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(String.valueOf(day.getYear()));
                sb.append(" / "  + day.getMonth());
                return sb;
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date) {
                // The calendar counts months from 1, so one is subtracted to build the first day
                // of the month now shown; loadMonth skips months already started.
                Date d = DateUtils.createDate(date.getYear(), date.getMonth() - 1, 1);
                loadMonth(d);
            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(final MaterialCalendarView widget, final CalendarDay date, final boolean selected) {
                // Uses the same month shift; the day list is refiltered from schedules already
                // loaded, with no query.
                selectedDate = DateUtils.createDate(date.getYear(), date.getMonth() - 1, date.getDay());
                refreshDaySchedules();
            }
        });
    }

    /**
     * df.month goes to CalendarDay unchanged, while isMonthLoaded hands setDateTime df.month - 1,
     * the same shift as in the listeners. A day marked twice stays one entry in the decorator's
     * set but repeats in eventDays.
     */
    private void markDate(final Date date) {
        DateFields df = DateUtils.getFields(date);
        eventDays.add(CalendarDay.from(df.year, df.month, df.day));
        eventDecorator.addDate(CalendarDay.from(df.year, df.month, df.day));
    }

    // 月のスケジュールがある日は点をつける
    private void markScheduleDays(final List<Schedule> schedules) {
        // The start is marked on its own, then each date getDaysBetween returns, so a multi-day
        // schedule dots its span; invalidateDecorators makes the calendar redraw.
        for (Schedule s: schedules) {
            markDate(s.period.start);

            for (Date d: DateUtils.getDaysBetween(s.period.start, s.period.end)) {
                markDate(d);
            }
        }
        calendarView.invalidateDecorators();
    }

    private void openCreateSchedule() {
        Intent intent = new Intent(this, EditScheduleActivity.class);
        intent.putExtra("SCHEDULE", new Schedule());
        intent.putExtra("MODE", EditMode.Create);
        // Creation shares request code 100 with editing; onActivityResult tells them apart by the
        // MODE extra sent back.
        startActivityForResult(intent, 100);
    }

    private boolean isMonthLoaded(final Date date) {
        DateFields df = DateUtils.getFields(date);
        // The date is moved to the first of its month at midnight and formatted as "yyyyMM", so
        // every day of a month gives the same key. A month never queried has no key and counts as
        // not loaded.
        String key = DateUtils.format(DateUtils.setDateTime(date, df.year, df.month - 1, 1, 0, 0, 0, 0),"yyyyMM");
        if (loadedMonths.containsKey(key)) {
            return loadedMonths.get(key);
        }
        return false;
    }

    private void setMonthLoaded(final Date date, final boolean loaded) {
        DateFields df = DateUtils.getFields(date);
        // Must build the key exactly as isMonthLoaded does, or flags would never be found.
        String key = DateUtils.format(DateUtils.setDateTime(date, df.year, df.month - 1, 1, 0, 0, 0, 0),"yyyyMM");
        loadedMonths.put(key, loaded);
    }

    /**
     * 月が変わった、起動時などにスケジュールを読み込んで、日に点をつける
     */
    private void loadMonth(final Date date) {

        if (isMonthLoaded(date)) return;

        String userId = CirportApplication.getInstance().session.info.name;
        AccountType userType = CirportApplication.getInstance().session.info.type;
        // Flagged before the query starts, so showing the month again while it runs does not start
        // a second query.
        setMonthLoaded(date, true);
        FireUtil.SchedulesCallback callback = new FireUtil.SchedulesCallback() {

            @Override
            public void onResult(final List<Schedule> entities, final Exception e) {
                // Undoes the attachPresenter call made just before the query, on success and
                // failure alike.
                detachPresenter();
                if (e == null) {
                    markScheduleDays(entities);
                    // A schedule over a month's end comes with both months: the older copy goes.
                    for (Schedule s: entities) {
                        removeSchedule(s);
                    }
                    schedules.addAll(entities);
                    setMonthLoaded(date, true);

                    if (!initialized) {
                        // 初期選択日の当日スケジュールを表示する
                        refreshDaySchedules();
                        initialized = true;
                    }
                } else {
                    // The month is queried again the next time it is shown.
                    setMonthLoaded(date, false);
                    Dialogs.showLoadErrorDialog(ScheduleListActivity.this);
                }
            }
        };
        // Paired with detachPresenter at the top of the callback.
        attachPresenter();
        FireUtil.querySchedulesForMonth(userType, userId, date, callback);
    }

    private void refreshDaySchedules() {
        if (this.selectedDate != null) {
            // filterOnDate builds a new list from all loaded schedules; the adapter is handed it
            // and notifyDataSetChanged redraws the rows.
            this.daySchedules = Schedule.filterOnDate(this.schedules, this.selectedDate);
        } else {
            this.daySchedules.clear();
        }
        this.adapter.setSchedules(this.daySchedules);
        this.adapter.notifyDataSetChanged();
        calendarView.invalidateDecorators();
    }

    /**
     * Overwrites in place every entry with the same eventId; a schedule not already in the list is
     * not added. eventId is compared with equals, so an entry whose eventId is null would throw.
     */
    public void replaceSchedule(final Schedule editingSchedule) {
        for (int i = 0; i < schedules.size(); i++) {
            Schedule s = schedules.get(i);
            if (s.eventId.equals(editingSchedule.eventId)) {
                schedules.set(i, editingSchedule);
            }
        }
    }

    public void removeSchedule(final Schedule editingSchedule) {
        for (int i = 0; i < schedules.size(); i++) {
            Schedule s = schedules.get(i);
            if (s.eventId.equals(editingSchedule.eventId)) {
                // The index steps back after a removal so the element shifted into slot i is
                // checked too; copies at 3 and 4 are both removed.
                schedules.remove(i--);
            }
        }
    }

    /**
     * 編集結果を受け取るための処理
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 100 that come back with RESULT_OK are handled; a cancelled
        // edit changes nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("SCHEDULE")) {
                    Schedule editingSchedule = (Schedule) extras.getSerializable("SCHEDULE");
                    boolean isRemove = extras.getBoolean("REMOVE", false);
                    boolean isEdited = extras.getBoolean("EDITED", false);
                    EditMode mode = (EditMode) extras.getSerializable("MODE");
                    // A new schedule is appended; for an edit, EDITED wins over REMOVE when both
                    // are set.
                    if (mode == EditMode.Create) {
                        schedules.add(editingSchedule);
                    } else if (isEdited) {
                        replaceSchedule(editingSchedule);
                    } else if (isRemove) {
                        removeSchedule(editingSchedule);
                    }
                    // Dots are rebuilt from scratch so a moved or removed schedule loses its old
                    // days; the nested class's private set is reachable because it is a member of
                    // this class.
                    eventDays.clear();
                    eventDecorator.dates.clear();
                    markScheduleDays(schedules);
                    refreshDaySchedules();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Buttons are told apart by identity against the fields set in onCreate.
        if (view == toolbarLeftButton) {
            finish();
        } else if (view == addButton) {
            openCreateSchedule();
        }
    }

    /**
     * 起動時
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_list);
        getIntent().getExtras();
        // The adapter starts on the still-empty schedules list and is switched to daySchedules by
        // the first refresh.
        adapter = new ScheduleListAdapter(this, this.schedules);

        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        toolbarLeftButton = (Button)findViewById(R.id.button_toolbar_left);
        toolbarLeftButton.setOnClickListener(this);

        addButton = (Button)findViewById(R.id.button_add);
        addButton.setOnClickListener(this);

        calendarView = (MaterialCalendarView)findViewById(R.id.calendarView);
        setupCalendar();

        // Today is selected before the first load, so the first successful result fills the day
        // list for today.
        this.selectedDate = new Date();
        loadMonth(this.selectedDate);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 編集起動
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Intent intent = new Intent(this, EditScheduleActivity.class);
        // position indexes daySchedules, the list the adapter was last given.
        intent.putExtra("SCHEDULE", this.daySchedules.get(position));
        intent.putExtra("MODE", EditMode.Edit);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
