/*
 * A shared stateless click listener whose handler only reads InternalActionsToCompleteFragment's
 * TAG constant into a local and takes no other action.
 */
package app.audit.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        String str = InternalActionsToCompleteFragment.TAG;
    }
}
