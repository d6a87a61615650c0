/*
 * Dismisses the dialog whichever button was pressed, keeping a reference to the AuditItemFragment
 * it was created for.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class DetailsDialogDismissListener implements DialogInterface.OnClickListener {

    public final AuditItemFragment fragment;

    public DetailsDialogDismissListener(AuditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
