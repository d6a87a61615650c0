/*
 * Negative-button handler for the corrective action dialog: it sets the owning dialog's window
 * soft input state to hidden, then dismisses, so the keyboard is not left requested open.
 */
package app.audit.dialogs;

import android.content.DialogInterface;
import android.view.WindowManager;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final CompleteCorrectiveActionDialog dialog;

    public CancelClickListener(CompleteCorrectiveActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogInterface.dismiss();

    }
}
