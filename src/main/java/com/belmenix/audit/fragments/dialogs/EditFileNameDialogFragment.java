/*
 * Lets the user rename a file while keeping its extension. onCreateDialog splits the name given to
 * newInstance at its last dot and shows only the base part in the text field. On Save, the
 * extension is added back before the name goes to the OnCompleteListener set through setListener.
 * The Save handler is installed in onStart, after the dialog exists. The soft keyboard is shown in
 * onResume and hidden in onPause.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class EditFileNameDialogFragment extends DialogFragment {

    /**
     * Receives the full new name with the extension already added back; it is called only from the
     * Save button.
     */
    public interface OnCompleteListener {
        public abstract void onComplete(String fileName);
    }

    public static final class ARGS {
        public static final String IN_FILE_NAME = "inFileName";
    }

    private EditText mFileNameEt;

    private OnCompleteListener mListener;

    /**
     * mFileExtension stays null when the name has no usable extension, and then Save returns the
     * edited text unchanged.
     */
    private String mFileName, mFileExtension;

    public static final EditFileNameDialogFragment newInstance(String fileName) {
        EditFileNameDialogFragment df = new EditFileNameDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString(ARGS.IN_FILE_NAME, fileName);
            df.setArguments(args);
        }
        return df;
    }

    @SuppressWarnings("unused")
    public EditFileNameDialogFragment() {

    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.title)
        .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_edit_file_name, null);
        // The argument has to be non-null, because split is called on it.
        String fileName = getArguments().getString(ARGS.IN_FILE_NAME);
        // split at the last dot only, so dots inside the name are kept
        String[] parts = fileName.split("\\.(?=[^.]*$)");
        // Examples: "site.photo.jpg" gives ["site.photo", "jpg"]; "report" gives ["report"] and no
        // extension. "archive." gives ["archive"], because split drops a trailing empty string, so
        // no extension is kept.
        if (parts.length > 1)
            mFileExtension = parts[1];
        mFileName = parts[0];

        mFileNameEt = (EditText) v.findViewById(R.id.dialog_edit_file_name_et);
        mFileNameEt.setText(mFileName);

        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getButton returns the button only after the dialog has been shown, which super.onStart
        // does, so this has to come after that call.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // replaces the default handler so the dialog stays open without a listener
            Button positiveBtn = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the text "site-photo" with the extension "jpg" becomes
                    // "site-photo.jpg".
                    String newName = mFileNameEt.getText().toString();
                    if (mFileExtension != null)
                        newName = newName + "." + mFileExtension;
                    if (mListener != null) {
                        mListener.onComplete(newName);
                        dismiss();
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden through whichever view in the activity holds focus; with no
        // focused view there is no window token to use, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The listener lives only in this field, not in the arguments, so a re-created dialog needs it
     * set again.
     */
    public void setListener(OnCompleteListener mListener) {
        this.mListener = mListener;
    }

}
