/*
 * Dialog button handler that closes the dialog it was clicked in, whichever button was pressed; it
 * keeps the list activity it was built with.
 */
package app.core.listeners;

import android.content.DialogInterface;

import com.belmenix.audit.activities.ListAssetsHomeActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public final ListAssetsHomeActivity activity;

    public DismissDialogListener(ListAssetsHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
