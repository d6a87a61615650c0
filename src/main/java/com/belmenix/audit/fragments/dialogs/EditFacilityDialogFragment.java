/*
 * Shows an action menu for one facility, titled with its name, with buttons to delete it, add an
 * empty audit, add an audit from a template, or edit its details. newInstance puts the facility
 * and three permission flags into the fragment arguments. onCreate reads them back into fields
 * before onCreateDialog builds the view. Each visible button returns the facility and an
 * ActionType ordinal to the target fragment's onActivityResult with RESULT_OK, then dismisses. A
 * button whose flag is false is hidden.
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
import com.belmenix.audit.models.remote.RemoteFacility;

public class EditFacilityDialogFragment extends DialogFragment {
    private static final String TAG = EditFacilityDialogFragment.class.getSimpleName();

    public static final class ARGS {
        public static final String IN_FACILITY = "inFacility";
        public static final String IN_CAN_UPDATE = "inCanUpdate";
        public static final String IN_CAN_DELETE = "inCanDelete";
        public static final String IN_CAN_CREATE = "inCanCreate";
        public static final String OUT_FACILITY = "outFacility";
        public static final String OUT_ACTION= "outAction";
    }

    /**
     * Sent as ordinals: DELETE is 0, ADD_EMPTY_AUDIT is 1, ADD_AUDIT_FROM_TEMPLATE is 2,
     * EDIT_FACILITY_DETAILS is 3; moving a constant changes what receivers decode.
     */
    public static enum ActionType {
        DELETE, ADD_EMPTY_AUDIT, ADD_AUDIT_FROM_TEMPLATE, EDIT_FACILITY_DETAILS
    }

    private boolean mCanUpdate;
    private boolean mCanDelete;
    private RemoteFacility mFacility;
    private boolean mCanCreate;

    /**
     * Public no-argument constructor the framework needs to re-create the fragment; all state
     * comes from the arguments.
     */
    public EditFacilityDialogFragment(){
    }

    /**
     * The facility is stored as a Parcelable, so it is restored with the arguments on re-creation.
     * canCreate governs both audit-adding buttons, while canDelete and canUpdate govern one button
     * each.
     */
    public static final EditFacilityDialogFragment newInstance(RemoteFacility facility,
                                                               boolean canUpdate, boolean canDelete, boolean canCreate) {
        EditFacilityDialogFragment df = new EditFacilityDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            args.putParcelable(ARGS.IN_FACILITY, facility);
            args.putBoolean(ARGS.IN_CAN_UPDATE, canUpdate);
            args.putBoolean(ARGS.IN_CAN_DELETE, canDelete);
            args.putBoolean(ARGS.IN_CAN_CREATE, canCreate);
            df.setArguments(args);
        }
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelable gives null when the key is absent, and onCreateDialog calls getName on
        // this value, so newInstance needs a non-null facility.
        mFacility = getArguments().getParcelable(ARGS.IN_FACILITY);
        mCanUpdate = getArguments().getBoolean(ARGS.IN_CAN_UPDATE);
        mCanDelete = getArguments().getBoolean(ARGS.IN_CAN_DELETE);
        mCanCreate = getArguments().getBoolean(ARGS.IN_CAN_CREATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mFacility.getName());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Shared by all four buttons; OUT_FACILITY is written once so every result carries the
        // same facility, and each click adds only OUT_ACTION.
        final Intent intent = new Intent();
        intent.putExtra(ARGS.OUT_FACILITY, mFacility);

        View v = inflater.inflate(R.layout.dialog_edit_facility, null);

        Button deleteBtn = (Button) v.findViewById(R.id.dialog_edit_facility_delete_btn);
        if(mCanDelete) {
            deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.DELETE.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            deleteBtn.setVisibility(View.GONE);

        Button addEmptyAuditBtn = (Button) v.findViewById(R.id.dialog_edit_facility_add_empty_audit_btn);
        // Example: with canCreate true and canDelete and canUpdate false, only the two audit
        // buttons remain; tapping the template one sends ordinal 2 with the facility.
        if(mCanCreate) {
            addEmptyAuditBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.ADD_EMPTY_AUDIT.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            addEmptyAuditBtn.setVisibility(View.GONE);

        Button addAuditFromTemplateBtn = (Button) v.findViewById(R.id.dialog_edit_facility_add_audit_from_template_btn);
        if(mCanCreate) {
            addAuditFromTemplateBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.ADD_AUDIT_FROM_TEMPLATE.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            addAuditFromTemplateBtn.setVisibility(View.GONE);

        // Details editing depends on canUpdate alone, independent of the create and delete flags.
        Button detailsBtn = (Button) v.findViewById(R.id.dialog_edit_facility_details_btn);
        if(mCanUpdate) {
            detailsBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.EDIT_FACILITY_DETAILS.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            detailsBtn.setVisibility(View.GONE);

        builder.setView(v);
        return builder.create();
    }

}
