/*
 * Tells the user that a report was sent to a recipient and offers three follow-up actions.
 * onCreate reads the recipient from the "inRecipient" argument. onCreateDialog puts the recipient
 * at the end of the message and wires three layout buttons. Each button puts a ReportSentAction
 * ordinal under "outAction" into one shared Intent, sends it with RESULT_OK to the target
 * fragment's onActivityResult, and dismisses. There are no builder buttons, so closing with back
 * sends no result.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belmenix.audit.R;

public class ReportSentDialog extends androidx.fragment.app.DialogFragment {
    private static final String TAG = ReportSentDialog.class.getSimpleName();

    /**
     * The user's action regarding the sent copy of the report.
     */
    public enum ReportSentAction {
        VIEW,
        EDIT,
        DISMISS
    }

    private String mRecipient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is read in onCreate, so it is set before onCreateDialog builds the message. It is
        // appended after a single space.
        mRecipient = getArguments().getString("inRecipient");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_sent)
                .setMessage(getString(R.string.report_sent_description) + " " + mRecipient);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // One Intent is shared by all three buttons. Each button overwrites "outAction" before
        // sending, so a send carries the tapped action.
        final Intent data = new Intent();
        View dialogView = inflater.inflate(R.layout.dialog_report_sent, null);
        Button openPdf = (Button) dialogView.findViewById(R.id.dialog_report_sent_open_pdf_btn);
        openPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIEW's ordinal, 0.
                data.putExtra("outAction", ReportSentAction.VIEW.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                // Close the dialog.
                ReportSentDialog.this.dismiss();
            }
        });

        Button customize = (Button) dialogView.findViewById(R.id.dialog_report_sent_customize_btn);
        customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EDIT's ordinal, 1.
                data.putExtra("outAction", ReportSentAction.EDIT.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                // Close the dialog.
                ReportSentDialog.this.dismiss();
            }
        });

        Button ok = (Button) dialogView.findViewById(R.id.dialog_report_sent_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DISMISS's ordinal, 2, sent so that the target still hears back when the user
                // just closes the dialog.
                data.putExtra("outAction", ReportSentAction.DISMISS.ordinal());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

                // Close the dialog.
                ReportSentDialog.this.dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }
}
