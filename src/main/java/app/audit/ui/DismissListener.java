/*
 * Dialog button listener whose click only dismisses the dialog and leaves every data object
 * untouched.
 */
package app.audit.ui;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public final InternalActionDetailActionCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    public DismissListener(InternalActionDetailActionCallback callback) {
        this.callback = callback;
    }
}
