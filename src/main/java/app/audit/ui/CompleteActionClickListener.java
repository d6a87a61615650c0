package app.audit.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.InternalActionRemoveTask;
import app.core.listeners.BaseToolbarActivity;
import app.util.AppUtils;

public class CompleteActionClickListener implements View.OnClickListener {
    public final AlertDialog val$alertDialog;
    public final EditText val$internal_dialog_note;
    public final InternalActionsToCompleteFragment val$fragment;
    public final int val$position;
    public final RadioButton val$layout_radio_select;

    public CompleteActionClickListener(InternalActionsToCompleteFragment internalActionsToCompleteFragment, int i, EditText editText, RadioButton radioButton, AlertDialog alertDialog) {
        this.val$fragment = internalActionsToCompleteFragment;
        this.val$position = i;
        this.val$internal_dialog_note = editText;
        this.val$layout_radio_select = radioButton;
        this.val$alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (!this.val$fragment.remoteInternalActions.get(this.val$position).getmNoteRequired() || !this.val$internal_dialog_note.getText().toString().trim().isEmpty()) {
            Fragment fragment = this.val$fragment;
            String note = this.val$internal_dialog_note.getText().toString();
            RemoteInternalActionsItems item = this.val$fragment.remoteInternalActions.get(this.val$position);
            AppUtils.hideKeyboard(fragment.getActivity());
            item.setmCompleteNote(note);
            item.setmCompleted(Boolean.TRUE);
            BaseToolbarActivity activity = (BaseToolbarActivity) fragment.getActivity();
            item.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            new InternalActionRemoveTask(this.val$fragment).execute(new RemoteInternalActionsItems[]{item});
            this.val$layout_radio_select.setChecked(false);
            this.val$alertDialog.dismiss();
            return;
        }
        this.val$internal_dialog_note.setError(this.val$fragment.getString(R.string.error_complete_corrective_action));
        this.val$layout_radio_select.setChecked(false);
    }
}
