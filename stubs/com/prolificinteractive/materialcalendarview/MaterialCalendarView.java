// Stand-in for material-calendarview 2.x's MaterialCalendarView (not served): a plain month grid, a title with
// arrows to the previous and next month, weekday names, and the decorators' spans on each day's number.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;
    /**
     * A fixed gray by default here; the library defaults to the theme's accent color.
     */
    private int selectionColor = 0xFF888888;
    private TitleFormatter titleFormatter;
    private OnMonthChangedListener monthListener;
    private OnDateSelectedListener dateListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // Here attrs only go to LinearLayout, so the library's mcv_ layout attributes, such as
        // mcv_selectionColor or mcv_firstDayOfWeek, have no effect.
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = row();
        top.addView(arrow("<", "Go to previous", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        top.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(arrow(">", "Go to next", 1));
        LinearLayout names = row();
        for (int i = 0; i < 7; i++) {
            TextView name = cell();
            name.setText(DayOfWeek.SUNDAY.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            names.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int r = 0; r < 6; r++) {
            LinearLayout week = row();
            for (int c = 0; c < 7; c++) {
                final TextView day = cell();
                day.setPadding(0, 8, 0, 16);
                day.setOnClickListener(v -> select((LocalDate) v.getTag()));
                cells[r * 7 + c] = day;
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        draw();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Months change only through these buttons here; the library also pages between months by
     * swiping.
     */
    private View arrow(String text, String description, final int months) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setContentDescription(description);
        button.setOnClickListener(v -> {
            month = month.plusMonths(months);
            draw();
            if (monthListener != null)
                monthListener.onMonthChanged(this, CalendarDay.from(month));
        });
        return button;
    }

    private void select(LocalDate date) {
        selected = CalendarDay.from(date);
        draw();
        if (dateListener != null)
            dateListener.onDateSelected(this, selected, true);
    }

    private void draw() {
        CalendarDay shown = CalendarDay.from(month);
        title.setText(titleFormatter != null ? titleFormatter.format(shown)
                : month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        // Weeks always start on Sunday here, in the grid and in the weekday names; the library by
        // default starts them on the default locale's first day of the week.
        LocalDate first = month.minusDays(month.getDayOfWeek().getValue() % 7);
        for (int i = 0; i < cells.length; i++) {
            LocalDate date = first.plusDays(i);
            TextView view = cells[i];
            view.setBackground(null);
            if (date.getMonthValue() != month.getMonthValue()) {
                view.setText("");
                view.setTag(null);
                view.setClickable(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(date);
            SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
            for (DayViewDecorator decorator : decorators) {
                if (!decorator.shouldDecorate(day))
                    continue;
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                for (Object span : facade.spans)
                    text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            view.setTag(date);
            view.setClickable(true);
            if (day.equals(selected)) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                mark.setColor(selectionColor);
                view.setBackground(mark);
            }
        }
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        draw();
    }

    public void invalidateDecorators() {
        draw();
    }

    public void setSelectedDate(CalendarDay date) {
        selected = date;
        draw();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        draw();
    }

    public void setTitleFormatter(TitleFormatter formatter) {
        titleFormatter = formatter;
        draw();
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }
}
