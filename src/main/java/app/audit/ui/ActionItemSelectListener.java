/*
 * Reacts to taps on rows of the internal actions list held by InternalActionsToCompleteFragment. A
 * create-audit tap hands that row's action to the fragment's static startCreateAudit. A radio tap
 * opens a completion dialog, and its note prompt is marked optional when the action does not
 * require a note. After the dialog is shown, its two buttons are rewired to
 * CompleteActionClickListener and CancelActionClickListener, which share the row position, note
 * field, radio button and dialog.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmenix.audit.R;

import app.audit.adapter.InternalActionAdapter;

public class ActionItemSelectListener implements InternalActionAdapter.ActionListener {
    public final InternalActionsToCompleteFragment fragment;

    public ActionItemSelectListener(InternalActionsToCompleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateAuditClicked(int position) {
        // The adapter position indexes straight into remoteInternalActions, so that list must be
        // in the same order as the adapter's rows.
        InternalActionsToCompleteFragment.startCreateAudit(this.fragment, this.fragment.remoteInternalActions.get(position));
    }

    @Override
    public void onRadioClicked(int pos, RadioButton radioButton) {
        String tag = InternalActionsToCompleteFragment.TAG;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.fragment.getActivity());
        LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
        // Back presses and outside touches cannot close the dialog, so the radio button is only
        // unchecked through the cancel or complete handlers.
        dialog.setCancelable(false);
        View dialogView = inflater.inflate(R.layout.dialog_complete_corrective_action, null);
        TextView description = (TextView) dialogView.findViewById(R.id.dialog_complete_corrective_action_description_tv);
        EditText input = (EditText) dialogView.findViewById(R.id.dialog_complete_correctivce_actionedit);
        dialog.setTitle(R.string.completion_action);
        StringBuilder sb;
        String str;
        if (this.fragment.remoteInternalActions.get(pos).getmNoteRequired()) {
            description.setText(R.string.enter_completion_note);
        } else {
            // Mark the note as optional in each supported language
            str = this.fragment.getString(R.string.enter_completion_note);
            // Each marker test runs on the string as left by the test before it, and only the
            // locale whose text contains its marker gets a suffix; an English prompt containing
            // "completion" becomes the prompt followed by " (optional) ".
            if (str.contains("completion")) {
                sb = new StringBuilder(str);
                sb.append(" (optional) ");
                str = sb.toString();
            }
            if (str.contains("Introducir")) {
                sb = new StringBuilder(str);
                sb.append(" (opcional) ");
                str = sb.toString();
            }
            if (str.contains("Saisir")) {
                sb = new StringBuilder(str);
                sb.append(" (facultatif) ");
                str = sb.toString();
            }
            if (str.contains("输入关闭说明")) {
                sb = new StringBuilder(str);
                sb.append("（非必须）");
                str = sb.toString();
            }
            description.setText(str);
        }
        dialog.setPositiveButton(R.string.action_complete, DismissDialogListener.INSTANCE);
        dialog.setNegativeButton(R.string.cancel, DismissDialogListener2.INSTANCE);
        dialog.setView(dialogView);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Buttons -1 and -2 are AlertDialog's positive and negative buttons, which exist only once
        // the dialog is shown; replacing their click listeners keeps the dialog open when the
        // complete handler rejects an empty required note.
        alertDialog.getButton(-1).setOnClickListener(new CompleteActionClickListener(this.fragment, pos, input, radioButton, alertDialog));
        alertDialog.getButton(-2).setOnClickListener(new CancelActionClickListener(this.fragment, radioButton, alertDialog));
    }
}
