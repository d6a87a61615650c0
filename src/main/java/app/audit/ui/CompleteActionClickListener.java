/*
 * Complete handler for the completion dialog. It checks the note, marks the chosen internal action
 * completed and queued for sync, and hands it to InternalActionRemoveTask.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.InternalActionRemoveTask;
import app.util.AppUtils;

public class CompleteActionClickListener implements View.OnClickListener {
    public final AlertDialog alertDialog;
    public final EditText internal_dialog_note;
    public final InternalActionsToCompleteFragment fragment;
    public final int position;
    public final RadioButton layout_radio_select;

    public CompleteActionClickListener(InternalActionsToCompleteFragment internalActionsToCompleteFragment, int i, EditText editText, RadioButton radioButton, AlertDialog alertDialog) {
        this.fragment = internalActionsToCompleteFragment;
        this.position = i;
        this.internal_dialog_note = editText;
        this.layout_radio_select = radioButton;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The check passes when no note is required or the trimmed note has text; a required note
        // of "   " trims to empty and falls through to the error branch.
        if (!this.fragment.remoteInternalActions.get(this.position).getmNoteRequired() || !this.internal_dialog_note.getText().toString().trim().isEmpty()) {
            // The note is stored as typed, without trimming.
            String note = this.internal_dialog_note.getText().toString();
            RemoteInternalActionsItems item = this.fragment.remoteInternalActions.get(this.position);
            AppUtils.hideKeyboard(this.fragment.getActivity());
            item.setmCompleteNote(note);
            item.setmCompleted(Boolean.TRUE);
            item.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            // The task receives the updated item as a one-element array.
            new InternalActionRemoveTask(this.fragment).execute(new RemoteInternalActionsItems[]{item});
            this.layout_radio_select.setChecked(false);
            this.alertDialog.dismiss();
            return;
        }
        // For a rejected note the dialog stays open with the error shown on the field, and the
        // radio button is still unchecked.
        this.internal_dialog_note.setError(this.fragment.getString(R.string.error_complete_corrective_action));
        this.layout_radio_select.setChecked(false);
    }
}
