/*
 * Dialog button handler that only dismisses the dialog; the stored CreateAuditFragment takes no
 * part in the click.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class ConfirmDismissListener implements DialogInterface.OnClickListener {
    public final CreateAuditFragment fragment;

    public ConfirmDismissListener(CreateAuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
