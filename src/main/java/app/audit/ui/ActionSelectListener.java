/*
 * Forwards the adapter's create-audit click to the completed-actions fragment, which opens the
 * editor for the action at that position; radio clicks are accepted and ignored.
 */
package app.audit.ui;

import android.widget.RadioButton;

import app.audit.adapter.InternalActionAdapter;

public class ActionSelectListener implements InternalActionAdapter.ActionListener {

    public final CompletedInternalActionsFragment fragment;

    @Override
    public void onRadioClicked(int position, RadioButton radioButton) {
    }

    @Override
    public void onCreateAuditClicked(int position) {
        CompletedInternalActionsFragment f = fragment;
        // The position indexes remoteInternalActions directly, so it must lie within that list's
        // current range.
        CompletedInternalActionsFragment.openInternalActionEditor(f, f.remoteInternalActions.get(position));
    }

    public ActionSelectListener(CompletedInternalActionsFragment fragment) {
        this.fragment = fragment;
    }
}
