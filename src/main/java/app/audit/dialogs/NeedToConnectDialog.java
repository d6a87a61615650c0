/*
 * Shows a dialog with three buttons from its own layout rather than builder buttons, offering to
 * connect or to create an account. Connect and create both dismiss, set
 * AuditFragment.needTOConnected to true, and start MainActivity (with extra "key" set to "1") or
 * SignUpActivity. Cancel sets the flag to false and dismisses. That static flag is the only state
 * this dialog shares with other code.
 */
package app.audit.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.SignUpActivity;

import app.audit.ui.AuditFragment;

/**
 * A dialog offering to connect or to create a free account.
 */
public class NeedToConnectDialog extends androidx.fragment.app.DialogFragment {

    private static final String TAG = NeedToConnectDialog.class.getSimpleName();



    /**
     * Fragments are recreated through this no-argument constructor, so it must stay public and
     * empty.
     */
    public NeedToConnectDialog() {
        // Required empty public constructor
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error_auth_failure));

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_need_connect, null);

        Intent data = new Intent();

        // All three buttons must exist in dialog_need_connect, otherwise setting their listeners
        // throws.
        Button mConnect =  dialogView.findViewById(R.id.dialog_need_to_connect_connect);
        Button mCreate = dialogView.findViewById(R.id.dialog_need_to_connect_create_free_account);
        Button mBtnCancel=dialogView.findViewById(R.id.dialog_add_photo_cancel_btn);


        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag becomes true on connect or create and false only on cancel. Closing the
                // dialog with back or an outside touch leaves it unchanged.
                AuditFragment.needTOConnected = true;
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // This extra is the only difference between this launch and a plain start of
                // MainActivity.
                intent.putExtra("key", "1");// flag value
                getActivity().startActivity(intent);
            }
        });
        mCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AuditFragment.needTOConnected = true;
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                getActivity().startActivity(intent);
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuditFragment.needTOConnected=false;
                dismiss();
            }
        });


        builder.setView(dialogView);

        return builder.create();
    }


}
