/*
 * Shows a number picker limited to 0–100, titled with a status name and seeded with a starting
 * value. OK delivers the status, the picked number and, when non-null, the group name to the
 * target fragment with RESULT_OK. Cancel only dismisses, so no result is sent. Data flows from
 * newInstance into the argument Bundle, then into fields in onCreate, then into the picker in
 * onCreateDialog. A target fragment must be set before showing.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class StatusValuePickerDialogFragment extends DialogFragment {
    private static final String TAG = "StatusValuePickerDialogFragment";
    private String mGroupName;
    private String mStatus;
    private Integer mStatusValue;
    private NumberPicker mNumberPicker;

    public static final class ARGS {
        public static final String OUT_GROUP_NAME = "outGroupName";
        public static final String OUT_STATUS = "outStatus";
        public static final String OUT_STATUS_VALUE = "outStatusValue";
        public static final String IN_GROUP_NAME = "inGroupName";
        public static final String IN_STATUS = "inStatus";
        public static final String IN_STATUS_VALUE = "inStatusValue";
    }

    /**
     * A null statusValue becomes 0, because Bundle.putInt takes a primitive and unboxing null
     * would throw.
     */
    public static final StatusValuePickerDialogFragment newInstance(String groupName, String status, @Nullable Integer statusValue) {
        StatusValuePickerDialogFragment fragment = new StatusValuePickerDialogFragment();

        if (statusValue == null) statusValue = 0;
        if (fragment.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString(ARGS.IN_GROUP_NAME, groupName);
            args.putString(ARGS.IN_STATUS, status);
            args.putInt(ARGS.IN_STATUS_VALUE, statusValue);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupName = getArguments().getString(ARGS.IN_GROUP_NAME);
        mStatus = getArguments().getString(ARGS.IN_STATUS);
        // Bundle.getInt yields 0 when the key is absent, so the picker always gets a number.
        mStatusValue = getArguments().getInt(ARGS.IN_STATUS_VALUE);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mStatus);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit any value still being typed into the picker
                mNumberPicker.clearFocus();

                Intent intent = new Intent();
                intent.putExtra(ARGS.OUT_STATUS, mStatus);
                // This is read after clearFocus, so the number sent is the one the picker holds at
                // OK time.
                intent.putExtra(ARGS.OUT_STATUS_VALUE, mNumberPicker.getValue());
                // The group-name extra is optional, and both branches send the same RESULT_OK
                // call.
                if (mGroupName != null) {
                    intent.putExtra(ARGS.OUT_GROUP_NAME, mGroupName);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                dismiss();
            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_status_value_picker, null);
        mNumberPicker = view.findViewById(R.id.dialog_status_value_picker);
        // The range is set before setValue so the seeded value is applied against 0 to 100
        // inclusive.
        mNumberPicker.setMaxValue(100);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setValue(mStatusValue);
        // With wrapping off, scrolling stops at 0 and 100 instead of rolling over from 100 back to
        // 0.
        mNumberPicker.setWrapSelectorWheel(false);

        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
