/*
 * Dialog confirm handler that deletes one audit through OfflineSyncKt, then ends the list
 * fragment's action mode and closes the dialog.
 */
package app.audit.ui;

import android.content.DialogInterface;

import com.belmenix.audit.fragments.AuditListFragment;
import com.belmenix.audit.models.remote.RemoteAudit;

import app.audit.tasks.OfflineSyncKt;
import app.core.listeners.BaseToolbarActivity;

import java.util.ArrayList;

public class SyncAuditDialogListener implements DialogInterface.OnClickListener {
    public final AuditListFragment fragment;
    public final RemoteAudit remoteAudit;

    public SyncAuditDialogListener(AuditListFragment fragment, RemoteAudit remoteAudit) {
        this.fragment = fragment;
        this.remoteAudit = remoteAudit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // deleteAuditsOffline takes a list, so the single audit is wrapped in a one-element list.
        ArrayList<RemoteAudit> temp = new ArrayList<>();
        temp.add(this.remoteAudit);
        OfflineSyncKt.deleteAuditsOffline((BaseToolbarActivity) this.fragment.getActivity(), temp);
        // The action mode is finished only when one is active, and the fragment's stored action
        // mode is then reset to null either way.
        if (AuditListFragment.getActionMode(this.fragment) != null) {
            AuditListFragment.getActionMode(this.fragment).finish();
        }
        AuditListFragment.resetActionMode(this.fragment, null);
        dialog.dismiss();
    }
}
