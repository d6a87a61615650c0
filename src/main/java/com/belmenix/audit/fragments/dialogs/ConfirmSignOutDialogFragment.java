/*
 * Asks the user to confirm signing out; OK hands the hosting activity to NMKDataUtil.signOut, and
 * Cancel only closes the dialog.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.utils.ehsq.NMKDataUtil;

public class ConfirmSignOutDialogFragment extends DialogFragment {
    public ConfirmSignOutDialogFragment() {

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog signInAlertDialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.sign_out_question)
                .setMessage(R.string.sign_out_warning)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast requires the host to be a BaseActivity; any other host throws
                // ClassCastException here when OK is tapped.
                NMKDataUtil.signOut(((BaseActivity)getActivity()));
            }
        }).setNegativeButton(R.string.cancel, null)
        .create();

        return signInAlertDialog;
    }
}
