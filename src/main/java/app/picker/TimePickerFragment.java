package app.picker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A simple wrapper for {@link TimePickerDialog}.
 *
 */
public class TimePickerFragment extends DialogFragment {
    /** listener to be called back if time changes */
    private TimePickerDialog.OnTimeSetListener listener;
    /** hour; 24 hour clock like 00:00 - 23:59 */
    private int hour;
    /** minute */
    private int minute;

    /**
     * Creates a dummy and empty instance of {@link TimePickerFragment} object after calling {@link DialogFragment}.
     */
    public TimePickerFragment() {
    }

    /**
     * Creates a {@link TimePickerFragment} instance with specified parameters.
     * 
     * @param hour
     *            hour
     * @param minute
     *            minute
     * 
     * @return a {@link TimePickerFragment} instance
     */
    public static TimePickerFragment newInstance(int hour, int minute) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener to be called back if time changes.
     * 
     * @param listener
     *            listener
     */
    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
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
            hour = getArguments().getInt("hour");
            minute = getArguments().getInt("minute");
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
        return new TimePickerDialog(getActivity(), listener, hour, minute, false);
    }
}
