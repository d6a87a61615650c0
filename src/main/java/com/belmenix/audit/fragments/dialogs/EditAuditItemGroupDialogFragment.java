/*
 * Shows an action menu for one named group of audit items, with delete, add-item and set-status
 * buttons shown according to three permission flags from the caller. newInstance stores the name
 * and flags as fragment arguments, and onCreate copies them into fields. onCreateDialog builds the
 * view from those fields, which works because the framework calls onCreate first. A chosen action
 * goes to the target fragment's onActivityResult with RESULT_OK, the group name and the action
 * ordinal, and then the dialog dismisses.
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

public class EditAuditItemGroupDialogFragment extends DialogFragment {
    private static final String TAG = EditAuditItemGroupDialogFragment.class.getSimpleName();

    public static final class ARGS {
        public static final String IN_GROUP_NAME = "inGroupName";
        public static final String IN_CAN_UPDATE = "inCanUpdate";
        public static final String IN_CAN_DELETE = "inCanDelete";
        public static final String IN_CAN_CREATE = "inCanCreate";
        public static final String OUT_GROUP_NAME = "outGroupName";
        public static final String OUT_ACTION= "outAction";
    }

    /**
     * Sent as ordinals: DELETE is 0, ADD_ITEM is 1, SET_STATUS is 2; reordering the constants
     * changes what every receiver decodes.
     */
    public static enum ActionType {
        DELETE, ADD_ITEM, SET_STATUS
    }

    private boolean mCanUpdate;
    private boolean mCanDelete;
    private String mGroupName;
    private boolean mCanCreate;

    /**
     * Public no-argument constructor the framework needs to re-create the fragment; all state
     * comes from the arguments.
     */
    public EditAuditItemGroupDialogFragment(){
    }

    /**
     * canDelete controls the delete button, canCreate the add-item button and canUpdate the
     * set-status button. They are stored as arguments so they survive re-creation.
     */
    public static final EditAuditItemGroupDialogFragment newInstance(String groupName,
                                                                     boolean canUpdate, boolean canDelete, boolean canCreate) {
        EditAuditItemGroupDialogFragment df = new EditAuditItemGroupDialogFragment();
        if (df.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString(ARGS.IN_GROUP_NAME, groupName);
            args.putBoolean(ARGS.IN_CAN_UPDATE, canUpdate);
            args.putBoolean(ARGS.IN_CAN_DELETE, canDelete);
            args.putBoolean(ARGS.IN_CAN_CREATE, canCreate);
            df.setArguments(args);
        }
        return df;
    }

    /**
     * Reading the arguments here works for a re-created instance too; a missing boolean reads as
     * false, which hides its button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupName = getArguments().getString(ARGS.IN_GROUP_NAME);
        mCanUpdate = getArguments().getBoolean(ARGS.IN_CAN_UPDATE);
        mCanDelete = getArguments().getBoolean(ARGS.IN_CAN_DELETE);
        mCanCreate = getArguments().getBoolean(ARGS.IN_CAN_CREATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mGroupName);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // One Intent serves all three buttons; the group name is put once here so every result
        // carries it, and each click adds only OUT_ACTION.
        final Intent intent = new Intent();
        intent.putExtra(ARGS.OUT_GROUP_NAME, mGroupName);

        View v = inflater.inflate(R.layout.dialog_edit_checklist_item_group, null);

        Button deleteBtn = (Button) v.findViewById(R.id.dialog_edit_checklist_item_group_delete_btn);
        // Example: with canDelete false, canCreate true and canUpdate false, only the add-item
        // button remains; tapping it sends ordinal 1 with the group name, then dismisses.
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

        Button addItemBtn = (Button) v.findViewById(R.id.dialog_edit_checklist_item_group_add_item_btn);
        if(mCanCreate) {
            addItemBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.ADD_ITEM.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            addItemBtn.setVisibility(View.GONE);

        Button setStatusBtn = (Button) v.findViewById(R.id.dialog_edit_checklist_item_group_set_status_btn);
        if(mCanUpdate) {
            setStatusBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    intent.putExtra(ARGS.OUT_ACTION, ActionType.SET_STATUS.ordinal());
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(),
                            Activity.RESULT_OK,
                            intent);
                    dismiss();

                }
            });
        } else
            setStatusBtn.setVisibility(View.GONE);

        builder.setView(v);
        return builder.create();
    }

}
