/*
 * Handles the buttons of a corrective-action card for the audit item fragment. Every handler first
 * records the card position in the fragment's mPosiotnSelected. Most handlers also keep the action
 * on the fragment before opening a dialog targeted at it, so the action is already stored when the
 * dialog's answer comes back. Edits are saved at once with SaveCorrectiveActionTask, and deletion
 * goes through a confirmation dialog.
 */
package app.audit.ui;

import android.app.AlertDialog;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

import app.audit.dialogs.AddPhotoDialog;
import app.audit.dialogs.InviteUserDialog;
import app.audit.dialogs.ReopenCorrectiveActionDialog;
import app.audit.tasks.SaveCorrectiveActionTask;
import app.audit.ui.holder.listeners.CorrectiveActionListener;
import app.core.listeners.BaseToolbarActivity;

public class InternalActionDetailActionCallback implements CorrectiveActionListener {
    public final AuditItemFragment fragment;

    public InternalActionDetailActionCallback(AuditItemFragment auditItemFragment) {
        this.fragment = auditItemFragment;
    }

    /** Adds a photo to the corrective action (the answer comes back with request code 18). */
    @Override
    public void onAddMediaProblemClicked(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        // This handler stores the action through the fragment's static setter rather than in
        // mCorrectiveActionControled.
        AuditItemFragment.setRemoteCorrectiveAction(fragment, correctiveAction);
        AddPhotoDialog dialog = AddPhotoDialog.newInstance();
        dialog.setTargetFragment(fragment, 18);
        dialog.show(fragment.getParentFragmentManager(), AddPhotoDialog.class.getCanonicalName());
    }

    /** A corrective action edited in its card: saved with its audit item. */
    @Override
    public void onCorrectiveActionUpdated(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        // Links the action to the fragment's current audit item, both as an object and as its
        // local id, before saving; getAuditItem must return an item here.
        correctiveAction.setmItemsAudit(AuditItemFragment.getAuditItem(fragment));
        correctiveAction.setmLocalAuditItemId(AuditItemFragment.getAuditItem(fragment).getId());
        // The hosting activity must be a BaseToolbarActivity for this cast to succeed.
        new SaveCorrectiveActionTask((BaseToolbarActivity) fragment.getActivity(), fragment).execute(correctiveAction);
    }

    /** Asks before deleting the corrective action. */
    @Override
    public void onDeletCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        fragment.mCorrectiveActionControled = correctiveAction;
        // Both dialog listeners get only this callback, not the action; the action stays on the
        // fragment in mCorrectiveActionControled.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.corrective_action_delete)
                .setPositiveButton(R.string.delete, new CorrectiveActionDeleteListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissListener(this)).show();
    }

    /** Completes the corrective action through its note dialog (request code 16). */
    @Override
    public void onFinishCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        fragment.mCorrectiveActionControled = correctiveAction;
        // The fragment builds this dialog itself, after the position and the action have been
        // stored above.
        AuditItemFragment.showCorrectiveActionDialog(fragment);
    }

    /** Reopens a completed corrective action through its note dialog (request code 17). */
    @Override
    public void onReopenCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        fragment.mCorrectiveActionControled = correctiveAction;
        ReopenCorrectiveActionDialog dialog = new ReopenCorrectiveActionDialog();
        // The distinct request code lets the fragment tell a reopen answer apart from the photo,
        // completion and invite answers.
        dialog.setTargetFragment(fragment, 17);
        dialog.show(fragment.getParentFragmentManager(), ReopenCorrectiveActionDialog.class.getSimpleName());
    }

    /** Invites the person responsible for the action (request code 7). */
    @Override
    public void onResponsablePersonCorrectiveActionClicked(int position, RemoteCorrectiveAction correctiveAction) {
        fragment.mPosiotnSelected = position;
        fragment.mCorrectiveActionControled = correctiveAction;
        InviteUserDialog dialog = new InviteUserDialog();
        dialog.setTargetFragment(fragment, 7);
        // As with the other dialogs, the position and action are stored before showing, so they
        // are in place when the answer comes back.
        dialog.show(fragment.getParentFragmentManager(), InviteUserDialog.class.getCanonicalName());
    }
}
