/*
 * Cancel handler for the completion dialog: it unchecks the row's radio button so the row no
 * longer looks selected, then closes the dialog and leaves the action unchanged.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

public class CancelActionClickListener implements View.OnClickListener {
    public final AlertDialog alertDialog;
    public final InternalActionsToCompleteFragment fragment;
    public final RadioButton layout_radio_select;

    public CancelActionClickListener(InternalActionsToCompleteFragment internalActionsToCompleteFragment, RadioButton radioButton, AlertDialog alertDialog) {
        this.fragment = internalActionsToCompleteFragment;
        this.layout_radio_select = radioButton;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        this.layout_radio_select.setChecked(false);
        this.alertDialog.dismiss();
    }
}
