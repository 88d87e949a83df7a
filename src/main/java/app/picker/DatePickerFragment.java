package app.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A simple wrapper for {@link DatePickerDialog}.
 *
 */
public class DatePickerFragment extends DialogFragment {
    /** Listener to be called back if date changes */
    private DatePickerDialog.OnDateSetListener listener;
    /** Year */
    private int year;
    /** Month */
    private int month;
    /** Day */
    private int day;

    /**
     * Creates a dummy and empty instance of {@link DatePickerFragment} object after calling {@link DialogFragment}.
     */
    public DatePickerFragment() {
    }

    /**
     * Creates a {@link DatePickerFragment} instance with the specified parameters.
     * 
     * @param year
     *            year
     * @param month
     *            month
     * @param day
     *            day
     * 
     * @return a {@link DatePickerFragment} instance
     */
    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month-1);
        args.putInt("day", day);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener to be called back when date changes.
     * 
     * @param listener
     *            listener
     */
    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
            day = getArguments().getInt("day");
        }

        // Recreated by the system (the device rotated, say), the fragment has lost the listener
        // set by its picker, so a pick would go nowhere: it closes, for the user to open it again.
        if (savedInstanceState != null && listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }
}
