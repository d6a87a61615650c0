package app.audit.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog opened on the date given in its arguments ("year", "month", "day"; today
 * when absent). With the argument "min", dates before today cannot be picked. The chosen date
 * goes to the listener set by the caller.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    public DatePickerFragment() {
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        mOnDateSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int year = args.getInt("year", today.get(Calendar.YEAR));
        // Calendar months start at 0, so 0 is January.
        int month = args.getInt("month", today.get(Calendar.MONTH));
        int day = args.getInt("day", today.get(Calendar.DAY_OF_MONTH));

        // The listener is a field, not an argument. Set it before the dialog is created; a
        // recreated fragment has none until it is set again.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), mOnDateSetListener, year, month, day);
        // Only the key's presence counts; its value is never read.
        if (args.containsKey("min")) {
            // Today stays selectable; only earlier days are blocked.
            dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        }
        return dialog;
    }
}
