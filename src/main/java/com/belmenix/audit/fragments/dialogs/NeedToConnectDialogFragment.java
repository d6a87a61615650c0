/*
 * Offers a user who has to sign in three choices: connect through MainActivity, create a free
 * account through SignUpActivity, or cancel. No result goes back to a target fragment. Instead,
 * each button writes the static flag AuditFragment.needTOConnected, and the first two also start
 * their activity from the host. Every button dismisses the dialog.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.fragments.AuditFragment;

public class NeedToConnectDialogFragment extends DialogFragment {
    private static final String TAG = NeedToConnectDialogFragment.class
            .getSimpleName();

    public static final class ARGS {
        public static final String OUT_ACTION = "outAction";
    }

    public static enum ActionType {
        CONNECT, CREATE_FRE_ACCOUNT
    }

    /**
     * Starts with an empty argument Bundle, since this dialog takes no inputs.
     */
    public static final NeedToConnectDialogFragment newInstance() {
        NeedToConnectDialogFragment df = new NeedToConnectDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            df.setArguments(args);
        }
        return df;
    }

    @SuppressWarnings("unused")
    public NeedToConnectDialogFragment() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error_auth_failure));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_need_connect, null);
        new Intent();
        Button connectBtn = (Button) v.findViewById(R.id.dialog_need_to_connect_connect);
        Button createFreeAccountBtn = (Button) v.findViewById(R.id.dialog_need_to_connect_create_free_account);

        Button cancel = (Button) v.findViewById(R.id.dialog_add_photo_cancel_btn);
        // The flag is static on AuditFragment, so its true value outlives this dialog and the
        // switch to MainActivity, which receives the string extra "key" set to "1".
        connectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                AuditFragment.needTOConnected=true;
                Intent intent = new Intent(getActivity(),
                        MainActivity.class);
                intent.putExtra("key", "1");
                getActivity().startActivity(intent);

            }
        });

        // Sets the same flag as Connect, but opens the sign-up screen with no extras.
        createFreeAccountBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AuditFragment.needTOConnected=true;
                Intent intent = new Intent(getActivity(),
                        SignUpActivity.class);
                getActivity().startActivity(intent);

            }
        });

        // Clears the flag, so a true value left by an earlier Connect or sign-up choice does not
        // carry over.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AuditFragment.needTOConnected = false;
                dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }

}
