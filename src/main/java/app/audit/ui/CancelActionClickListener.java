package app.audit.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

public class CancelActionClickListener implements View.OnClickListener {
    public final AlertDialog val$alertDialog;
    public final InternalActionsToCompleteFragment val$fragment;
    public final RadioButton val$layout_radio_select;

    public CancelActionClickListener(InternalActionsToCompleteFragment internalActionsToCompleteFragment, RadioButton radioButton, AlertDialog alertDialog) {
        this.val$fragment = internalActionsToCompleteFragment;
        this.val$layout_radio_select = radioButton;
        this.val$alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        this.val$layout_radio_select.setChecked(false);
        this.val$alertDialog.dismiss();
    }
}
