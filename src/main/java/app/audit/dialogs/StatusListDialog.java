/*
 * Shows the available statuses, each with its color, in a RecyclerView and returns the tapped one
 * to the target fragment. newInstance packs the group name, status names and colors into the
 * arguments, and onCreate unpacks them into fields. onCreateDialog builds the list and a tap
 * listener. A tap sends "outStatus", adds "outStatusColor" when the color list is not empty, and
 * adds "outGroupName" when a group is set, all with RESULT_OK. An index outside either list
 * instead sends RESULT_CANCELED with an empty Intent. Either way the dialog then dismisses.
 */
package app.audit.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;

import app.audit.DividerItemDecoration;
import app.audit.adapter.StatusAdapter;
import app.audit.ui.holder.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the available statuses.
 */
public class StatusListDialog extends androidx.fragment.app.DialogFragment {
    private static final String TAG = StatusListDialog.class.getSimpleName();

    private String mStatus;
    private String mGroupName;

    /**
     * Status names, parallel to mStatusesColors: the color at index i belongs to the status at
     * index i.
     */
    private List<String> mStatuses;
    private StatusAdapter mStatusAdapter;

    /**
     * This list may be empty, in which case no color is sent. If it is non-empty but shorter than
     * mStatuses, a tap past its end takes the cancelled path.
     */
    private List<String> mStatusesColors;

    private WrapContentLinearLayoutManager mStatusLayoutManager;
    private RecyclerView mStatusRv;



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cancel only dismisses, so the target fragment receives no result.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                StatusListDialog.this.dismiss();
            }
        });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_status_list, null);

        mStatusRv = (RecyclerView) dialogView.findViewById(R.id.dialog_status_list_rv);
        mStatusLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mStatusRv.setLayoutManager(mStatusLayoutManager);
        // This runs after onCreate, so both lists have already been read from the arguments.
        mStatusAdapter = new StatusAdapter(mStatuses, mStatusesColors);
        mStatusRv.setAdapter(mStatusAdapter);
        mStatusRv.addItemDecoration(new DividerItemDecoration(getActivity()));
        mStatusRv.addOnItemTouchListener(new RecyclerItemTouchListener(
                getActivity(),  new RecyclerItemTouchListener.OnItemTouchListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both list reads sit inside the try. For example, with three statuses and two
                // colors, tapping position 2 makes the color lookup throw, and the target receives
                // RESULT_CANCELED instead.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("outStatus", mStatuses.get(position));
                    // An empty color list means the color extra is left out rather than the tap
                    // failing.
                    if (mStatusesColors.size() > 0) {
                        intent.putExtra("outStatusColor", mStatusesColors.get(position));
                    }
                    if (mGroupName != null) {
                        intent.putExtra("outGroupName", mGroupName);
                    }
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                }
                // The dialog dismisses after either the OK or the cancelled result, so a tap
                // always closes it.
                StatusListDialog.this.dismiss();
            }
        }));
        // This tells the RecyclerView that its size does not change when the adapter's contents
        // change.
        mStatusRv.setHasFixedSize(true);


        builder.setView(dialogView);

        return builder.create();
    }


    /**
     * Create the new status list alert dialog instance and pass in the groupName, the available
     * statuses and their colors.
     *
     * @param groupName Name of the group the selected Status belongs to
     * @param availableStatuses List of available status items
     * @param availableStatusesCOLORS List of colors of the available status items
     * @return a new status list instance ready for display
     */
    public static final StatusListDialog newInstance(String groupName, ArrayList<String> availableStatuses, ArrayList<String> availableStatusesCOLORS) {
        StatusListDialog dialog = new StatusListDialog();

        // A newly built fragment has no arguments, so this branch is always taken here.
        if (dialog.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putString("inGroupName", groupName);
            bundle.putStringArrayList("inAvailableStatuses", availableStatuses);
            bundle.putStringArrayList("inAvailableStatusesCOLORS", availableStatusesCOLORS);
            dialog.setArguments(bundle);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments survive recreation, so reading them in onCreate restores the same
        // lists after a configuration change.
        mGroupName = getArguments().getString("inGroupName");
        mStatuses = getArguments().getStringArrayList("inAvailableStatuses");
        mStatusesColors = getArguments().getStringArrayList("inAvailableStatusesCOLORS");
    }
}
