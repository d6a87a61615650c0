/*
 * Offers actions for one facility and tells the target fragment which one was picked. onCreate
 * reads the facility parcelable and three permission flags; onCreateDialog titles the dialog with
 * the facility's name, hides each button whose permission is false and wires the rest. Each click
 * sets its action ordinal under "outAction" in one Intent that already holds the facility under
 * "outFacility", delivers it with RESULT_OK, then dismisses.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;

/**
 * Edit facility dialog
 *
 */
public class EditFacilityDialog extends DialogFragment {

    /**
     * Sent as ordinals, 0 for DELETE through 3 for EDIT_FACILITY_DETAILS; adding or reordering
     * constants changes the values receivers decode.
     */
    public enum FacilityAction {
        DELETE,
        ADD_EMPTY_AUDIT,
        ADD_AUDIT_FROM_TEMPLATE,
        EDIT_FACILITY_DETAILS
    }

    private static final String TAG = EditFacilityDialog.class.getSimpleName();

    private RemoteFacility mFacility;
    private boolean mCanUpdate;
    private boolean mCanDelete;
    private boolean mCanCreate;

    public EditFacilityDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The facility must be passed as a Parcelable under "inFacility"; onCreateDialog reads its
        // name without a null check.
        mFacility = (RemoteFacility) getArguments().getParcelable("inFacility");
        // Absent keys read as false, so any permission not passed hides its buttons.
        mCanUpdate = getArguments().getBoolean("inCanUpdate");
        mCanDelete = getArguments().getBoolean("inCanDelete");
        mCanCreate = getArguments().getBoolean("inCanCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mFacility.getName());

        // Perform GUI setup
        View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_facility, null);

        final Intent data = new Intent();
        // Every action result carries back the facility that came in through the arguments.
        data.putExtra("outFacility", mFacility);

        Button deleteBtn = (Button) theView.findViewById(R.id.dialog_edit_facility_delete_btn);

        if (mCanDelete) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target fragment is called without a null check, so the caller must set
                    // one.
                    data.putExtra("outAction", FacilityAction.DELETE.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            // Hidden buttons get no listener at all, so a hidden action can never be reported.
            deleteBtn.setVisibility(View.GONE);
        }

        Button addEmptyAuditBtn = (Button) theView.findViewById(R.id.dialog_edit_facility_add_empty_audit_btn);

        // The create permission controls both the empty-audit and the from-template buttons, so
        // one flag shows or hides the pair.
        if (mCanCreate) {
            addEmptyAuditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.putExtra("outAction", FacilityAction.ADD_EMPTY_AUDIT.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            addEmptyAuditBtn.setVisibility(View.GONE);
        }

        Button addAuditFromTemplateBtn = (Button) theView.findViewById(R.id.dialog_edit_facility_add_audit_from_template_btn);

        if (mCanCreate) {
            addAuditFromTemplateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.putExtra("outAction", FacilityAction.ADD_AUDIT_FROM_TEMPLATE.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            addAuditFromTemplateBtn.setVisibility(View.GONE);
        }

        Button facilityDetailsBtn = (Button) theView.findViewById(R.id.dialog_edit_facility_details_btn);

        // Editing details depends on the update permission, not on create.
        if (mCanUpdate) {
            facilityDetailsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.putExtra("outAction", FacilityAction.EDIT_FACILITY_DETAILS.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            facilityDetailsBtn.setVisibility(View.GONE);
        }

        builder.setView(theView);
        return builder.create();
    }
}
