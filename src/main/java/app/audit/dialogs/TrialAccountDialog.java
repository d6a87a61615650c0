/*
 * Builds the trial-account dialog: an alert with a title from resources and an inflated layout
 * holding three buttons, each of which closes the dialog. The upgrade button opens the plan page
 * in whatever app handles web links. The email button opens a chooser for a message to the sales
 * address. The call button only dismisses.
 */
package app.audit.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;

public class TrialAccountDialog extends DialogFragment {

    private static final String TAG = TrialAccountDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.trial_account));

// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog hosts this layout; setView attaches
        // it further down.
        View view = inflater.inflate(R.layout.dialog_trial, null);
        Intent intent = new Intent();

        final Button upgrade = view.findViewById(R.id.dialog_need_to_upgrade_upgrade);
        final Button email = view.findViewById(R.id.dialog_need_to_upgrade_email);
        Button call = view.findViewById(R.id.dialog_need_to_upgrade_call);


        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://audit.example/plan/edit"));
                startActivity(intent);
            }

        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                // The message/rfc822 type steers the chooser toward mail apps. The recipient and
                // subject come from string resources, so the sales address can change without
                // touching this code.
                builder.setType("message/rfc822");
                builder.addEmailTo(getString(R.string.sales_email));
                builder.setSubject(getString(R.string.trial_account));
                builder.setChooserTitle(R.string.contact);
                builder.startChooser();
                dismiss();
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is dialed here; tapping call just closes the dialog.
                dismiss();
            }
        });

        builder.setView(view);
        return builder.create();
    }

}
