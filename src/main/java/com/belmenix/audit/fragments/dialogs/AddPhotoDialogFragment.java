/*
 * Shows a dialog with two ways to add a photo and reports the user's choice to the fragment set as
 * its target. Each choice puts its ActionType ordinal under OUT_ACTION in one shared Intent. It
 * then calls the target's onActivityResult with the target request code and RESULT_OK, and
 * dismisses. Cancel only dismisses, so the target hears nothing. A target fragment must be set
 * before the dialog is shown, because each choice calls getTargetFragment directly.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class AddPhotoDialogFragment extends DialogFragment {
    private static final String TAG = AddPhotoDialogFragment.class
            .getSimpleName();

    public static final class ARGS {
        public static final String OUT_ACTION = "outAction";
    }

    /**
     * Only the ordinal travels in the result, so TAKE_PHOTO is 0 and CHOOSE_FROM_LIBRARY is 1;
     * reordering these constants changes the numbers a receiver sees.
     */
    public static enum ActionType {
        TAKE_PHOTO, CHOOSE_FROM_LIBRARY
    }

    /**
     * A freshly built fragment has no arguments yet, so an empty Bundle is attached, which the
     * framework keeps when it re-creates the fragment.
     */
    public static final AddPhotoDialogFragment newInstance() {
        AddPhotoDialogFragment df = new AddPhotoDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            df.setArguments(args);
        }
        return df;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    @SuppressWarnings("unused")
    public AddPhotoDialogFragment() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.add_photo));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Created once per dialog and captured by both choice listeners, so the OUT_ACTION written
        // just before sending is the value the target reads.
        final Intent intent = new Intent();
        View v = inflater.inflate(R.layout.dialog_add_photo, null);
        Button takePhotoBtn = (Button) v.findViewById(R.id.dialog_add_photo_take_photo_btn);
        Button addExistingBtn = (Button) v.findViewById(R.id.dialog_add_photo_choose_from_library_btn);
        Button cancelBtn = (Button) v.findViewById(R.id.dialog_add_photo_cancel_btn);

        takePhotoBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.putExtra(ARGS.OUT_ACTION, ActionType.TAKE_PHOTO.ordinal());
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(),
                        Activity.RESULT_OK,
                        intent);
                dismiss();

            }
        });

        addExistingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                intent.putExtra(ARGS.OUT_ACTION, ActionType.CHOOSE_FROM_LIBRARY.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, intent);
                dismiss();

            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

}
