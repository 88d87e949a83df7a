package app.picker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import app.util.DateFields;
import app.util.DateUtils;

import java.util.Date;

/**
 * Bundles both date and time picker into one to prompt user to pick a date time.
 * 
 */
public class DateTimePicker {
    /** Tag mostly for logging */
    private final String tag = DateTimePicker.class.getSimpleName();
    /** The fragment manager required to pop dialogs */
    private FragmentManager fragmentManager;
    /** The year and month day user picks */
    private int year = 2000, month = 0, day = 1;
    /** The hour and minute user picks */
    private int hour = 0, minute = 0;
    /** The kick off date */
    private Date date;
    /** The listener to callback once date time is set */
    private OnDateTimeSetListener listener;

    /**
     * Defines callback for client to retrieve selected date, time.
     * 
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(Date date, int year, int month, int day, int hour, int minute);
    }

    /**
     * Sets the date for further time selection.
     * 
     * @param year
     *            year
     * @param month
     *            month
     * @param day
     *            day
     */
    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }


    /**
     * Sets callback for once date and time is set.
     * 
     * @param listener
     *            the listener
     */
    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * Pops up date time picker for the specified date.
     * 
     * @param activity
     *            the activity
     * @param date
     *            the date
     */
    public void show(FragmentActivity activity, Date date) {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based
                DateTimePicker.this.setDate(year, month+1, day);
                showTimePicker();
            }
        };

        DateFields fields = DateUtils.getFields(date);
        year = fields.year;
        month = fields.month;
        day = fields.day;
        hour = fields.hour;
        minute = fields.minute;

        DatePickerFragment datePicker = DatePickerFragment.newInstance(year, month, day);
        datePicker.setListener(dateListener);

        this.fragmentManager = activity.getSupportFragmentManager();
        this.date = date;
        datePicker.show(this.fragmentManager, tag);
    }

    /**
     * Pops up System time picker for specified hour and minute.
     */
    public void showTimePicker() {
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                if (listener != null) {
                    Date date = DateUtils.setDateTime(DateTimePicker.this.date, DateTimePicker.this.year, DateTimePicker.this.month - 1,
                            DateTimePicker.this.day, hour, minute, 0, 0);
                    listener.onDateTimeSet(date, year,
                            month, day, hour, minute);
                }
            }
        };

        TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute);
        timePicker.setListener(timeListener);
        timePicker.show(this.fragmentManager, tag);
    }
}
