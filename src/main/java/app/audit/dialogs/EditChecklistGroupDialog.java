/*
 * Offers actions for one checklist group and reports the picked action to the target fragment.
 * onCreate reads the group name and three permission flags from the arguments, and onCreateDialog
 * hides each button whose flag is false and wires the rest. Every click writes its action ordinal
 * under "outAction" into one Intent that already carries "outGroupName", sends it with RESULT_OK,
 * then dismisses.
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

/**
 * Edit checklist item group dialog
 *
 */
public class EditChecklistGroupDialog extends DialogFragment {

    /**
     * Sent as ordinals, DELETE 0, ADD_ITEM 1, SET_STATUS 2, so receivers depend on this order.
     */
    public enum GroupAction {
        DELETE,
        ADD_ITEM,
        SET_STATUS
    }

    private static final String TAG = EditChecklistGroupDialog.class.getSimpleName();

    private String mGroupName;
    private boolean mCanUpdate;
    private boolean mCanDelete;
    private boolean mCanCreate;

    public EditChecklistGroupDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate, as they are read without a null check; missing
        // boolean keys read as false, so any action not granted has its button hidden.
        mGroupName = getArguments().getString("inGroupName");
        mCanUpdate = getArguments().getBoolean("inCanUpdate");
        mCanDelete = getArguments().getBoolean("inCanDelete");
        mCanCreate = getArguments().getBoolean("inCanCreate");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mGroupName);

        // Perform GUI setup
        View theView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_checklist_item_group, null);

        final Intent data = new Intent();
        // Set once before any click, so every action reports the same group name.
        data.putExtra("outGroupName", mGroupName);

        Button deleteBtn = (Button) theView.findViewById(R.id.dialog_edit_checklist_item_group_delete_btn);

        if (mCanDelete) {
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target fragment is called without a null check, so the caller must set
                    // one.
                    data.putExtra("outAction", GroupAction.DELETE.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            // GONE removes the button from the layout entirely rather than leaving a blank gap.
            deleteBtn.setVisibility(View.GONE);
        }

        Button addItemBtn = (Button) theView.findViewById(R.id.dialog_edit_checklist_item_group_add_item_btn);

        // Adding an item is gated by the create permission, and setting status further down by the
        // update permission.
        if (mCanCreate) {
            addItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.putExtra("outAction", GroupAction.ADD_ITEM.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            addItemBtn.setVisibility(View.GONE);
        }

        Button setStatusBtn = (Button) theView.findViewById(R.id.dialog_edit_checklist_item_group_set_status_btn);

        if (mCanUpdate) {
            setStatusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.putExtra("outAction", GroupAction.SET_STATUS.ordinal());
                    // Notify the target
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    // Dismiss the dialog
                    dismiss();
                }
            });
        }
        else {
            setStatusBtn.setVisibility(View.GONE);
        }

        builder.setView(theView);
        return builder.create();
    }
}
