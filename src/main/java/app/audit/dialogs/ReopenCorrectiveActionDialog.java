/*
 * Asks for a note and returns it to the target fragment as the reason for reopening a corrective
 * action. onCreateDialog builds the dialog and keeps a reference to the note field. onStart takes
 * over the positive button: a tap sends the note under "note_complete" with RESULT_OK to the
 * target fragment's onActivityResult, then dismisses. Cancel only dismisses, so the caller
 * receives nothing in that case. The caller must set a target fragment before showing the dialog.
 * The soft keyboard is opened on resume and hidden on pause.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmenix.audit.R;

/**
 * Invalidate the completion of a corrective action.
 */
public class ReopenCorrectiveActionDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Set in onCreateDialog and read only when the invalidate button is tapped.
     */
    private EditText mNoteEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.invalidate_corrective_action)
                .setPositiveButton(R.string.action_invalidate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not implemented here. Handled in onStart().
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This closes without notifying the target fragment, so no result is
                        // delivered on cancel.
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_reopen_corrective_action, null);
        mNoteEditText =  dialogView.findViewById(R.id.dialog_reopen_correctivce_actionedit);

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();

        View focus = getActivity().getCurrentFocus();
        // The keyboard can only be hidden from a focused view's window token, so nothing is done
        // without one.
        if ((focus != null) && (getActivity() != null)) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hide soft keyboard.
            imm.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Automatically open the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // This toggle uses a forced show. Such a show is not dropped automatically, so onPause has
        // to hide the keyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Take over the positive button's clicks so the dialog closes only from here.
            Button positiveButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // super.onStart() has shown the dialog, so the positive button exists and can be given
            // this listener.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The note is sent as typed. An empty field sends an empty string, not a
                    // missing extra.
                    intent.putExtra("note_complete", mNoteEditText.getText().toString());

                    // Return the result to the target fragment (rather than the activity)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                    // Close the dialog.
                    ReopenCorrectiveActionDialog.this.dismiss();
                }
            });
        }
    }
}
