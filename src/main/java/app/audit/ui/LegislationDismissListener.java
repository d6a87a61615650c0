/*
 * Material dialog button callback that closes the dialog and does nothing else; the stored
 * AuditFragment2 is not used when the button is pressed.
 */
package app.audit.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class LegislationDismissListener implements MaterialDialog.SingleButtonCallback {
    public final AuditFragment2 fragment;

    public LegislationDismissListener(AuditFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }
}
