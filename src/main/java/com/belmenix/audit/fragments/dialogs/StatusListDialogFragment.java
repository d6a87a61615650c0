/*
 * Shows a dialog listing status names, each optionally with a colour, and reports the tapped one
 * to the target fragment through onActivityResult. newInstance packs the group name and the two
 * lists into the argument Bundle, onCreate copies them into fields, and onCreateDialog builds the
 * list and the tap handling. A valid tap sends RESULT_OK with the status, its colour when colours
 * were given, and the group name when it is non-null. A tap whose lookup fails sends
 * RESULT_CANCELED, and the dialog closes either way. A target fragment must be set before showing,
 * because the result goes through getTargetFragment() with no null check.
 */
package com.belmenix.audit.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;
import com.belmenix.audit.views.adapters.StatusAdapter;

import java.util.ArrayList;
import java.util.List;

import app.audit.DividerItemDecoration;
import app.audit.ui.holder.RecyclerItemTouchListener;

public class StatusListDialogFragment extends DialogFragment {
    private static final String TAG = "StatusListDialogFragment";

    private String mGroupName;
    private List<String> mStatuses;
    private List<String> mStatusesColors;
    private WrapContentLinearLayoutManager mStatusLayoutManager;
    private StatusAdapter mStatusAdapter;
    private RecyclerView mStatusRv;
    private String mStatus;

    /**
     * Keys shared with callers: IN_ keys are read from the fragment arguments, and OUT_ keys are
     * the extras of the result Intent.
     */
    public static final class ARGS {
        public static final String OUT_GROUP_NAME = "outGroupName";
        public static final String OUT_STATUS = "outStatus";
        public static final String OUT_STATUS_COLOR = "outStatusColor";
        public static final String IN_GROUP_NAME = "inGroupName";
        public static final String IN_AVAILABLE_STATUSES = "inAvailableStatuses";
        public static final String IN_AVAILABLE_STATUSES_COLOR = "inAvailableStatusesCOLORS";
    }

    /**
     * A freshly constructed fragment has no arguments yet, so the null check always passes here
     * and the Bundle is always attached.
     */
    public static final StatusListDialogFragment newInstance(String groupName,
                                                             ArrayList<String> availableStatuses,
                                                             ArrayList<String> availableStatusesColors) {
        StatusListDialogFragment fragment = new StatusListDialogFragment();
        if (fragment.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString(ARGS.IN_GROUP_NAME, groupName);
            args.putStringArrayList(ARGS.IN_AVAILABLE_STATUSES, availableStatuses);
            args.putStringArrayList(ARGS.IN_AVAILABLE_STATUSES_COLOR, availableStatusesColors);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set arguments; getArguments() returns null otherwise and
        // these calls would throw.
        mGroupName = getArguments().getString(ARGS.IN_GROUP_NAME);
        mStatuses = getArguments().getStringArrayList(ARGS.IN_AVAILABLE_STATUSES);
        mStatusesColors = getArguments().getStringArrayList(ARGS.IN_AVAILABLE_STATUSES_COLOR);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_status_list, null);
        mStatusRv = view.findViewById(R.id.dialog_status_list_rv);
        mStatusLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mStatusRv.setLayoutManager(mStatusLayoutManager);
        // The adapter gets the same list objects that the tap handler indexes, so row positions
        // match list indices.
        mStatusAdapter = new StatusAdapter(mStatuses, mStatusesColors);
        mStatusRv.setAdapter(mStatusAdapter);

        mStatusRv.addItemDecoration(new DividerItemDecoration(getActivity())); // adds item separators
        mStatusRv.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemTouchListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra(ARGS.OUT_STATUS, mStatuses.get(position));
                    // An empty colour list means no colour extra is sent. If the colour list is
                    // non-empty but shorter, for example 3 statuses and 2 colours, tapping
                    // position 2 makes mStatusesColors.get(2) throw and the catch below applies.
                    if (mStatusesColors.size() > 0) {
                        intent.putExtra(ARGS.OUT_STATUS_COLOR, mStatusesColors.get(position));
                    }
                    // The group name is added only when present, and both branches deliver the
                    // same RESULT_OK call.
                    if (mGroupName != null) {
                        intent.putExtra(ARGS.OUT_GROUP_NAME, mGroupName);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }

                } catch (IndexOutOfBoundsException e) {
                    // Any out-of-range lookup still produces a reply, RESULT_CANCELED with an
                    // empty Intent, so the target is always told something.
                    e.printStackTrace();
                    Intent intent = new Intent();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                }
                // Runs after either result path, so every tap closes the dialog.
                dismiss();
            }
        }));
        mStatusRv.setHasFixedSize(true);
        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
