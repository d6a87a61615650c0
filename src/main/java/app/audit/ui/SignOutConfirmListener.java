/*
 * Runs after the sign-out confirmation and has AuditDataManager clear local data, passing both the
 * host activity and the main fragment.
 */
package app.audit.ui;

import android.content.DialogInterface;

import app.audit.tasks.AuditDataManager;

public final class SignOutConfirmListener implements DialogInterface.OnClickListener {
    public final MainFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainFragment fragment = this.fragment;
        AuditDataManager.clearLocalData(fragment.requireActivity(), fragment);
    }

    public SignOutConfirmListener(MainFragment fragment) {
        this.fragment = fragment;
    }
}
