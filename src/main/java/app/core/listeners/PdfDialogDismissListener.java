/*
 * Stateless MaterialDialog button callback that only dismisses the dialog; DISMISS_LISTENER is one
 * shared instance, since no state differs between uses.
 */
package app.core.listeners;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class PdfDialogDismissListener implements MaterialDialog.SingleButtonCallback {
    public static final PdfDialogDismissListener DISMISS_LISTENER = new PdfDialogDismissListener();

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
