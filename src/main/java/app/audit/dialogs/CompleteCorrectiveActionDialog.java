/*
 * Asks for a completion note on a corrective action and hands it to the target fragment.
 * newInstance stores a title and the action as JSON in the arguments, and onCreateDialog decodes
 * the action and builds the title and description. onStart then replaces the positive button's
 * click handler so validation can keep the dialog open when a required note is blank. A valid
 * click sends the note under "note_complete" with RESULT_OK and dismisses.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

import app.session.CorrectiveActionPrefs;

/**
 * Complete Corrective Action Dialog
 */
public class CompleteCorrectiveActionDialog extends DialogFragment {

    private EditText mNoteEditText;
    private TextView dialog_complete_corrective_action_description_tv;
    public static final int defaultCode = 0;
    /**
     * Decoded from the arguments in onCreateDialog; its note-required flag, together with the
     * app-wide preference, decides whether a blank note is rejected.
     */
    private RemoteCorrectiveAction action ;


    public CompleteCorrectiveActionDialog() {
    }


    /**
     * Create an instance
     */
    public static CompleteCorrectiveActionDialog newInstance(String title,RemoteCorrectiveAction action) {
        Bundle args = new Bundle();
        // The key is spelled "tile_corrective_action" and onCreateDialog reads that same spelling,
        // so both must change together.
        args.putString("tile_corrective_action",title);
        // Only fields carrying Gson's Expose annotation are written, so any other field of the
        // action comes back at its default when decoded in onCreateDialog.
        args.putString("corrective_action",new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(action));
        CompleteCorrectiveActionDialog frag = new CompleteCorrectiveActionDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onPause() {
        super.onPause();

        //hide keyboard when window goes out of focus
        View view = this.getActivity().getCurrentFocus();
        if (view != null && this.getActivity()!=null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //show keyboard when the dialog resumes
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Runs on every resume, toggling the soft keyboard rather than forcing it open.
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null)
        {
            // The button is only available from getButton once the dialog is shown, hence onStart;
            // setting its listener directly replaces the default handler that dismisses on every
            // click, which lets the blank-note check below return without closing the dialog.
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getDialog().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    // A note is required if either the action's own flag or the shared preference
                    // says so; the check trims, so "   " is rejected while " done " passes and is
                    // sent untrimmed.
                    if(
                            ((getAction(CompleteCorrectiveActionDialog.this) != null &&
                                    getAction(CompleteCorrectiveActionDialog.this)
                                            .getmNoteRequired()) ||
                            CorrectiveActionPrefs.INSTANCE.isNoteRequired(NMKApplication.getAppContext())
                            )
                            && getNoteEditText(CompleteCorrectiveActionDialog.this).getText().toString().trim().isEmpty()){
                        getNoteEditText(CompleteCorrectiveActionDialog.this).setError(getString(R.string.error_complete_corrective_action));
                        return;
                    }
                    // Put the data in the intent and have the target fragment process it
                    Intent intent = new Intent();
                    intent.putExtra("note_complete", getNoteEditText(CompleteCorrectiveActionDialog.this).getText().toString());
                    // The result goes straight to the target fragment, which the caller must have
                    // set.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Perform GUI setup

        View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_complete_corrective_action,
                null);
        mNoteEditText = (EditText)theView.findViewById(R.id.dialog_complete_correctivce_actionedit);

        dialog_complete_corrective_action_description_tv = (TextView)theView.findViewById(R.id.dialog_complete_corrective_action_description_tv);

        Bundle args = getArguments();
        action = new Gson().fromJson(args.getString("corrective_action"), RemoteCorrectiveAction.class);

        String dialogMessage = getString(R.string.comment_corrective_action); ;

        // When a note is required the text must not call it optional, so the optional markers
        // checked below are stripped from the message, leaving one space where each stood.
        if(action.getmNoteRequired() || CorrectiveActionPrefs.INSTANCE.isNoteRequired(NMKApplication.getAppContext())){
            if(dialogMessage.contains(" (optional) ")){
                dialogMessage = dialogMessage.replace(" (optional) ", " ");
            }
            if(dialogMessage.contains(" (facultatif) ")){
                dialogMessage = dialogMessage.replace(" (facultatif) ", " ");
            }
            if(dialogMessage.contains("（非必须）")){
                dialogMessage = dialogMessage.replace(" (非必须) ", " ");
            }
        }

        String dialogTitle ;

        // With a non-empty title such as "Fix leak", the title becomes the complerter_ca string
        // plus " Fix leak" and the description is the message, a space, then "Fix leak"; an absent
        // or empty title falls back to the generic title and the bare message.
        if(args.containsKey("tile_corrective_action") && !args.getString("tile_corrective_action","").equals("")){
            dialogTitle = getString(R.string.complerter_ca)+" "+args.getString("tile_corrective_action","");
            dialog_complete_corrective_action_description_tv.setText(
                    new StringBuilder()
                            .append(dialogMessage)
                            .append(" ")
                            .append(args.getString("tile_corrective_action",""))
                            .toString());
        }else{
            dialogTitle = getString(R.string.complete_corrective_action);
            dialog_complete_corrective_action_description_tv.setText(dialogMessage);
        }

        // The positive listener here is a placeholder; onStart swaps in the real handler after the
        // dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setPositiveButton(R.string.action_complete, NoOpClickListener.INSTANCE )
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this) );

        builder.setView(theView);
        return builder.create();
    }


    /**
     * Used by the positive-button handler in onStart to read the given dialog's note field.
     */
    public static EditText getNoteEditText(CompleteCorrectiveActionDialog completeCorrectiveActionDialog) {
        return completeCorrectiveActionDialog.mNoteEditText;
    }

    public static RemoteCorrectiveAction getAction(CompleteCorrectiveActionDialog completeCorrectiveActionDialog) {
        return completeCorrectiveActionDialog.action;
    }
}
