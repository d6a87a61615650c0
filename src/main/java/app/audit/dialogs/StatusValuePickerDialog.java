/*
 * Lets the user pick a whole-number value from 0 to 100 for one status and returns it to the
 * target fragment. newInstance stores the group name, status label and starting value as
 * arguments, turning a null value into 0. onCreate reads them back into fields before
 * onCreateDialog titles the dialog with the label and sets the picker to the starting value. OK
 * sends "outStatus", "outStatusValue" and, when a group is set, "outGroupName" with RESULT_OK to
 * the target fragment's onActivityResult. Cancel only dismisses.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.belmenix.audit.R;

/**
 * A dialog for setting a numeric status value.
 */
public class StatusValuePickerDialog extends androidx.fragment.app.DialogFragment {
    private static final String TAG = StatusValuePickerDialog.class.getSimpleName();

    /**
     * The status label, used both as the dialog title and as the returned "outStatus".
     */
    private String mStatus;
    private String mGroupName;
    /**
     * The starting value, read with getInt, so it is never null once onCreate has run.
     */
    private Integer mStatusValue;

    private NumberPicker  mNumberPicker;



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mStatus);

        // Cancel sends nothing to the target fragment.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                StatusValuePickerDialog.this.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clearing focus commits a value still being typed into the picker's text field,
                // so getValue reads the edited number.
                mNumberPicker.clearFocus();

                Intent data = new Intent();
                data.putExtra("outStatus", mStatus);
                // The value is always within the picker's range of 0 to 100.
                data.putExtra("outStatusValue", mNumberPicker.getValue());

                if (mGroupName != null) {
                    data.putExtra("outGroupName", mGroupName);
                }

                // The caller must have set a target fragment, because this call has no null check.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                // Close the dialog.
                StatusValuePickerDialog.this.dismiss();
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_status_value_picker, null);

        mNumberPicker = dialogView.findViewById(R.id.dialog_status_value_picker);
        // The maximum is set before the minimum, and both are set before setValue, so the starting
        // value is applied against the final 0 to 100 range.
        mNumberPicker.setMaxValue(100);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setValue(mStatusValue);
        // With wrapping off, the wheel stops at 0 and 100 instead of cycling past either end.
        mNumberPicker.setWrapSelectorWheel(false);

        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * Create a new status value picker dialog instance and pass in the groupName,
     * status and statusValue.
     *
     * @param groupName Name of the group the status belongs to
     * @param status Status label, used as the dialog title
     * @param statusValue Initial status value (0 if null)
     * @return A new status value picker instance ready for display
     */
    public static final StatusValuePickerDialog newInstance(String groupName, String status,
                                                            Integer statusValue) {
        StatusValuePickerDialog dialog = new StatusValuePickerDialog();
        // A null starting value becomes 0, so putInt always receives a number.
        statusValue = statusValue == null ? 0 : statusValue;

        if (dialog.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("inGroupName", groupName);
            bundle.putString("inStatus", status);
            bundle.putInt("inStatusValue", statusValue);

            dialog.setArguments(bundle);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGroupName = getArguments().getString("inGroupName");
        mStatus = getArguments().getString("inStatus");
        // getInt returns 0 when the key is absent, which matches the default that newInstance
        // applies.
        mStatusValue = getArguments().getInt("inStatusValue");
    }

}
