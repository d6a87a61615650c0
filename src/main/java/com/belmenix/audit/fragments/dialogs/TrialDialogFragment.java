/*
 * Shows a trial-account dialog with three buttons and sends no result back to a caller. Upgrade
 * closes the dialog and opens a web address with an ACTION_VIEW Intent. Email opens a chooser to
 * write a message to the sales address, with the trial title as the subject, and then closes the
 * dialog. Call only closes the dialog. All three listeners are attached to buttons found in the
 * inflated layout before the view is handed to the AlertDialog builder.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class TrialDialogFragment extends DialogFragment {
    private static final String TAG = "TrialDialogFragment";

    public enum ActionType {
        UPGRADE,
        EMAIL_CONTACT,
        CALL_CONTACT
    }

    public static final class ARGS {
        public static final String OUT_ACTION = "outAction";
    }

    /**
     * Attaches an empty Bundle so getArguments() is non-null for this fragment.
     */
    public static final TrialDialogFragment newInstance() {
        TrialDialogFragment fragment = new TrialDialogFragment();
        if (fragment.getArguments() == null) {
            Bundle args = new Bundle();
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.trial_account));

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_trial, null);
        final Intent outData = new Intent();

        Button upgradeButton = view.findViewById(R.id.dialog_need_to_upgrade_upgrade);
        Button emailButton = view.findViewById(R.id.dialog_need_to_upgrade_email);
        Button callButton = view.findViewById(R.id.dialog_need_to_upgrade_call);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // ACTION_VIEW with an https URI lets the system choose an app, such as a browser,
                // to open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vendor.example/plan/edit"));
                startActivity(intent);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The builder is tied to the hosting activity, which launches the chooser.
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                // The message/rfc822 MIME type limits the chooser to apps that handle email.
                builder.setType("message/rfc822");
                builder.addEmailTo(getString(R.string.sales_email));
                builder.setSubject(getString(R.string.trial_account));
                builder.setChooserTitle(R.string.contact);
                builder.startChooser();
                dismiss();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button does nothing beyond closing the dialog.
                dismiss();
            }
        });

        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
