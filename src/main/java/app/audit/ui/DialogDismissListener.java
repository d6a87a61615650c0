/*
 * Dismisses the dialog on any button while holding the InternalActionDetailCallback it was created
 * with.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public final InternalActionDetailCallback callback;

    public DialogDismissListener(InternalActionDetailCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
