/*
 * Tells the user that a report was sent to a given recipient and offers to open the PDF, customize
 * the report, or close. The recipient goes from newInstance through the arguments into mRecipient
 * in onCreate and is appended to the message. Every button, OK included, sends an ActionType
 * ordinal to the target fragment's onActivityResult with RESULT_OK, then dismisses. Closing with
 * Back or a tap outside sends nothing.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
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

public class ReportSentDialogFragment extends DialogFragment {
    private static final String TAG = ReportSentDialogFragment.class.getSimpleName();

    public static final class ARGS {
        public static final String OUT_ACTION = "outAction";
        public static final String IN_RECIPIENT = "inRecipient";
    }

    /**
     * Sent as ordinals: VIEW is 0, EDIT is 1, DISMISS is 2.
     */
    public static enum ActionType {
        VIEW, EDIT, DISMISS
    }

    private String mRecipient;

    /**
     * Public no-argument constructor the framework needs to re-create the fragment; the recipient
     * comes from the arguments.
     */
    public ReportSentDialogFragment(){
    }

    /**
     * The recipient is kept in the arguments so it survives re-creation of the fragment.
     */
    public static final ReportSentDialogFragment newInstance(String recipient) {
        ReportSentDialogFragment df = new ReportSentDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString(ARGS.IN_RECIPIENT, recipient);
            df.setArguments(args);
        }
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecipient = getArguments().getString(ARGS.IN_RECIPIENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The recipient follows the description after one space; a null recipient appears as the
        // text "null", as Java string concatenation gives.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_sent)
                .setMessage(getString(R.string.report_sent_description) + " " + mRecipient);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Created once and shared by the three listeners; each one writes its OUT_ACTION just
        // before sending, and the dialog then closes.
        final Intent intent = new Intent();

        View v = inflater.inflate(R.layout.dialog_report_sent, null);

        Button openPdfBtn = (Button) v.findViewById(R.id.dialog_report_sent_open_pdf_btn);
        openPdfBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.putExtra(ReportSentDialogFragment.ARGS.OUT_ACTION, ActionType.VIEW.ordinal());
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(),
                        Activity.RESULT_OK,
                        intent);
                dismiss();

            }
        });

        Button customizeReportBtn = (Button) v.findViewById(R.id.dialog_report_sent_customize_btn);
        customizeReportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.putExtra(ReportSentDialogFragment.ARGS.OUT_ACTION, ActionType.EDIT.ordinal());
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(),
                        Activity.RESULT_OK,
                        intent);
                dismiss();

            }
        });

        // Even this plain acknowledgement reports DISMISS to the target, so the target receives
        // ordinal 2 as well as the two real actions.
        Button okBtn = (Button) v.findViewById(R.id.dialog_report_sent_ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.putExtra(ReportSentDialogFragment.ARGS.OUT_ACTION, ActionType.DISMISS.ordinal());
                getTargetFragment().onActivityResult(
                        getTargetRequestCode(),
                        Activity.RESULT_OK,
                        intent);
                dismiss();

            }
        });

        builder.setView(v);
        return builder.create();
    }

}
