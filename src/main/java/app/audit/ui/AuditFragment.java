/*
 * Shows one audit's items as a grouped, expandable list and drives the edits made to them. The
 * audit, its items and the report status come from an activity-scoped AuditViewModel2 through
 * LiveData, and each update rebuilds the visible rows through filterItems, which also applies the
 * search text and keeps selections by item id. Item clicks and group taps arrive as EventBus
 * events while the fragment is resumed, and a long click starts a contextual action mode for
 * deleting several items. Group actions chain dialogs through target-fragment request codes 3, 4
 * and 5 and end with items marked QUEUED_TO_SYNC and passed to the OfflineSyncKt helpers. In
 * two-pane mode the chosen item opens as a pager fragment in the host; otherwise a pager activity
 * starts.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AuditActivity;
import com.belmenix.audit.activities.AuditItemPagerActivity;
import com.belmenix.audit.activities.CompleteAuditActivity;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.views.WrapContentLinearLayoutManager;

import androidx.lifecycle.ViewModelProvider;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import app.audit.DividerItemDecoration;
import app.audit.adapter.AuditExpandableAdapter;
import app.audit.ui.rows.AuditItemRow;
import app.audit.dialogs.CreateAuditItemDialog;
import app.audit.dialogs.EditChecklistGroupDialog;
import app.audit.dialogs.NeedToConnectDialog;
import app.audit.dialogs.ReportSentDialog;
import app.audit.dialogs.StatusListDialog;
import app.audit.dialogs.StatusValuePickerDialog;
import app.audit.query.AuditViewModel2;
import app.audit.query.ReportStatus;
import app.audit.tasks.AuditUtilsKt;
import app.audit.tasks.OfflineSyncKt;
import app.core.listeners.BaseToolbarActivity;
import app.events.AuditItemClickEvent;
import app.events.AuditRemovedEvent;
import app.events.GroupHolder;
import app.listeners.AuditItemListener;
import app.listeners.AuditListener;
import app.session.UserSession;
import app.sync.SyncSettings;
import app.util.AppUtils;
import com.belmenix.audit.utils.NetworkUtil;
import app.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host must implement AuditListener, which onAttach enforces, and must be an AuditActivity,
 * because many methods cast getActivity() to it to ask isTwoPane() or to show the item pane.
 */
public class AuditFragment extends BaseFragment {


    /**
     * RecyclerView
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    /**
     * Static, so one flag is shared by every instance. It is only read in the audit observer: when
     * the audit turns null and the flag is set, an AuditRemovedEvent is posted and the host is
     * asked to refresh.
     */
    public static boolean needTOConnected = false;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    /**
     * Current search text. It starts empty so the first rebuild keeps every item, and each rebuild
     * from new data reuses it so the filter stays in place.
     */
    private String mSearchStr = "";
    /**
     * Inflated into the activity's toolbar in onCreateView and shown only while the audit's state
     * is "complete".
     */
    private Chip mAuditCompletedChip;

    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * mAdapter is the same object as mAuditItemAdapter. mWrappedAdapter is the manager's wrapper
     * and is what the RecyclerView holds, and filterItems notifies all three.
     */
    private RecyclerView.Adapter mAdapter;
    private AuditExpandableAdapter mAuditItemAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView mAuditItemRv;
    private AlertDialog mAlertDialog;


    /**
     * Null until the view model emits a non-null audit. The menu code, the group handlers and
     * showAddItemDialog dereference it, so they assume the audit has loaded.
     */
    private RemoteAudit mAudit;
    /**
     * Full, unfiltered item list from the view model, replaced on every emission. The group
     * actions scan this list, so they also reach items hidden by the search.
     */
    private List<RemoteAuditItem> mAuditItems;
    /**
     * Filtered rows handed by reference to the adapter in onCreateView, so filterItems clears and
     * refills this same list instead of assigning a new one.
     */
    private List<AuditItemRow> mAuditItemRecyclerItems;
    /**
     * Group names of the filtered rows in order of first appearance, also shared by reference with
     * the adapter.
     */
    private ArrayList<String> mAuditItemRecyclerItemsGroup;
    /**
     * Row shown in the detail pane in two-pane mode. The handler picks the first row only while
     * this is null, so an existing choice is kept.
     */
    private AuditItemRow mSelectedItem;
    /**
     * Starts as the no-op listener, becomes the host in onAttach and goes back to the no-op in
     * onDetach, so callbacks never need a null check.
     */
    private AuditListener mCallbacks = sDummyCallbacks;

    /**
     * The running contextual mode, or null outside selection mode. A plain click opens an item
     * when it is null and toggles selection when it is not.
     */
    private ActionMode mMode;
    /**
     * Set in onViewCreated from the activity's ViewModelProvider, so the host and its other
     * fragments share it. onStart and onResume use it and rely on onViewCreated having run first.
     */
    private AuditViewModel2 mModel;
    /**
     * CONTEXTUAL MODE
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is cleared before inflating so that creating the mode again does not
            // duplicate its items.
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.context_audit_list, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.context_audit_list, menu);

            // areAB stays true only if every selected row's auth allows deleting. For example,
            // with three rows selected and one of them lacking canDelete, discard is hidden for
            // the whole selection.
            boolean areAB = true;

            for (AuditItemRow item : mAuditItemRecyclerItems) {
                if (item.isSelected() && !item.getAuditItem().getAuth().canDelete()) {
                    areAB = false;
                }
            }

            menu.findItem(R.id.action_discard).setVisible(areAB);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                // Gathers the items of the selected rows. The confirm dialog is built only when at
                // least one row is selected; with none, the click does nothing.
                case R.id.action_discard:
                    final List<RemoteAuditItem> checklistItems = new ArrayList<>();
                    for (AuditItemRow item2 : mAuditItemRecyclerItems) {

                        if (item2.isSelected()) {
                            RemoteAuditItem auditItem = item2.getAuditItem();

                            checklistItems.add(auditItem);
                        }
                    }
                    final RemoteAudit audit = new RemoteAudit();
                    audit.setAuth(mAudit.getAuth());
                    audit.setAuditId(mAudit.getAuditId());
                    audit.setLocalFacilityId(mAudit.getLocalFacilityId());
                    audit.setFacility(mAudit.getFacility());
                    if (checklistItems.size() > 0) {
                        // The count chooses between the singular and plural strings, and the
                        // dialog is kept in mAlertDialog so that onStop can dismiss it.
                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(checklistItems.size() > 1 ? R.string.delete_audit_items_question : R.string.delete_audit_item_question))
                                .setMessage(checklistItems.size() > 1 ? R.string.delete_audit_items_question_description : R.string.delete_audit_item_question_description)
                                .setPositiveButton(R.string.delete,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                for (RemoteAuditItem auditItem : checklistItems) {
                                                    auditItem.setIsDeleted(true);
                                                    // Mark as deleted in order to sync.
                                                    auditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                                }
                                                OfflineSyncKt.deleteAuditItemsOffline((BaseToolbarActivity) getActivity(), checklistItems);
                                                // Finishing the mode runs onDestroyActionMode, which
                                                // clears the row selections; mMode is set to null on
                                                // both buttons so later clicks open items again.
                                                if (mMode != null) {
                                                    mMode.finish();
                                                }
                                                mMode = null;
                                                di.dismiss();
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                if (mMode != null) {
                                                    mMode.finish();
                                                }
                                                mMode = null;
                                                di.dismiss();
                                            }
                                        })
                                .show();
                    }
                    break;
            }
            // The click is always reported as not consumed, including for discard.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing each row's flag lets a new selection mode start with nothing selected.
            mMode = null;
            mAuditItemAdapter.notifyDataSetChanged();
            for (AuditItemRow item : mAuditItemRecyclerItems) {
                item.setSelected(false);
            }
        }
    };


    /**
     * Selects and shows the first item once the list has been filtered in two-pane mode.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Acts only while nothing is selected, so later refilters leave the user's choice
            // alone. It takes the first row of the current filtered list.
            if (message.what == 2
                    && mSelectedItem == null) {
                mSelectedItem = mAuditItemRecyclerItems.get(0);
                mSelectedItem.setSelected(true);
                if (mAuditItemAdapter != null) {
                    mAuditItemAdapter.notifyDataSetChanged();
                }

                AuditItemPagerFragment auditItemFragment = AuditItemPagerFragment.newInstance(mModel.getAuditId(), mSelectedItem.getAuditItem().getId());
                if (getActivity() != null) {
                    // An IllegalStateException from showing the pane is ignored, and the item is
                    // then simply not shown.
                    try {
                        // The position is 1-based, so the first row gives 1, while the total
                        // counts the full item list, not just the filtered rows.
                        AuditItemFragment.mPositionTOShow = 1;
                        AuditItemFragment.mTotlaTOShow = mAuditItems.size();
                        ((AuditActivity) getActivity()).showAuditItemFragment(auditItemFragment);
                    } catch (IllegalStateException e) {

                    }
                }
            }
        }
    };

    /**
     * Set to true in every onCreateView, so filterItems expands group 0 only on the first
     * non-empty rebuild after the view is made and leaves later expansion to the user.
     */
    private boolean isFirstTimeOpened = true;


    /**
     * Used while detached so that calls on mCallbacks do nothing instead of reaching a stale
     * activity.
     */
    private static final AuditListener sDummyCallbacks = new AuditListener() {
        @Override
        public void onAuditLoaded(RemoteAudit audit) {
        }

        @Override
        public void onAuditShared(RemoteAudit audit) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onAuditDeleted(RemoteAudit audit) {
        }

        @Override
        public void onAuditUpdated(RemoteAudit audit) {
        }
    };


    /**
     * Group is null from the toolbar add action and a group name from the group dialog's ADD_ITEM.
     * Request code 21 sends the dialog's result to onActivityResult, which creates the item.
     */
    public final void showAddItemDialog(String group) {
        CreateAuditItemDialog dialog = CreateAuditItemDialog.newInstance(R.string.add_item,
                mAudit.getId(),
                null,
                group);
        dialog.setTargetFragment(this,
                21);
        dialog.show(requireFragmentManager(),
                "create_audit_item_dialog");
    }

    /**
     * Opens a local report file path with the PDF MIME type through AppUtils.
     */
    public final void openReport(String reportPath) {
        AppUtils.openFile(requireActivity(), reportPath, "report.pdf", "application/pdf");
    }

    /**
     * Dispatches on request codes: 3 is the group dialog, 4 the status list, 5 the status value
     * picker, 6 the report-sent dialog, 9 the audit edit activity and 21 the create-item dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3) {

            if (resultCode == Activity.RESULT_OK) {

                // The extras are read only on RESULT_OK, so the dialogs are expected to return
                // data with them in that case.
                String groupName = data.getExtras().getString("outGroupName");
                // The action travels as an enum ordinal, and a missing key gives 0, the first
                // constant, so the order of GroupAction must match what the dialog writes.
                EditChecklistGroupDialog.GroupAction dialogType = EditChecklistGroupDialog.GroupAction.values()[data.getExtras().getInt("outAction", 0)];

                switch (dialogType) {

                    case DELETE:
                        final ArrayList<Long> groupIds = new ArrayList<>();
                        final ArrayList<RemoteAuditItem> checklistItems = new ArrayList<>();
                        // The whole item list is scanned, not the filtered rows, so items of the
                        // group hidden by the search are included too. An item whose grouping is
                        // null throws in equals and is skipped by the catch.
                        for (RemoteAuditItem itemItem : mAuditItems) {

                            try {
                                if (itemItem.getGrouping().equals(groupName)) {
                                    checklistItems.add(itemItem);
                                    groupIds.add(itemItem.getId());
                                }
                            } catch (Exception e) {
                                // Item null
                            }

                        }

                        RemoteAudit audit = new RemoteAudit();
                        audit.setAuth(mAudit.getAuth());
                        audit.setAuditId(mAudit.getAuditId());
                        audit.setLocalFacilityId(mAudit.getLocalFacilityId());
                        audit.setFacility(mAudit.getFacility());
                        if (checklistItems.size() > 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getActivity().getString(checklistItems.size() > 1 ? R.string.delete_audit_items_question : R.string.delete_audit_item_question))
                                    .setMessage(checklistItems.size() > 1 ? R.string.delete_audit_items_question_description : R.string.delete_audit_item_question_description)
                                    .setPositiveButton(R.string.delete,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int i) {
                                                    // On confirm each item of the group is queued and
                                                    // flagged deleted, then the whole batch goes to
                                                    // deleteAuditItemsOffline in one call.
                                                    for (RemoteAuditItem itemItem : checklistItems) {
                                                        itemItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                                        itemItem.setIsDeleted(true);
                                                    }
                                                    OfflineSyncKt.deleteAuditItemsOffline((BaseToolbarActivity) getActivity(), checklistItems);
                                                    di.dismiss();
                                                }
                                            })
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    di.dismiss();
                                                }
                                            })
                                    .show();
                        }
                        break;
                    case ADD_ITEM:
                        showAddItemDialog(groupName);
                        break;
                    case SET_STATUS:
                        // The audit's comma-separated statuses become the choices, and the chosen
                        // one returns under request code 4.
                        String statuses = mAudit.getStatuses();
                        ArrayList<String> items = new ArrayList<>();
                        items.addAll(AuditUtilsKt.splitCommaList(statuses));

                        StatusListDialog statusListDialog = StatusListDialog.newInstance(groupName, items, new ArrayList<String>());
                        statusListDialog.setTargetFragment(
                                this,
                                4);
                        statusListDialog.show(
                                getFragmentManager(),
                                StatusListDialog.class.getSimpleName());
                        break;
                }

            }
        }

        if (requestCode == 4) {

            if (resultCode == Activity.RESULT_OK) {

                String groupName = data.getExtras().getString("outGroupName");
                String currentStatus = data.getExtras().getString("outStatus");
                String statuses = mAudit.getStatuses();
                ArrayList<String> items = new ArrayList<>();
                items.addAll(AuditUtilsKt.splitCommaList(statuses));

                // Only the last status in the audit's list asks for a value first, under request
                // code 5. For example, with statuses "A,B,C", picking "C" gives indexOf 2 ==
                // size()-1 and opens the picker, while "B" is applied at once. With an empty list,
                // indexOf's -1 would equal size()-1 and the picker would also open.
                if (items.indexOf(currentStatus) == items.size() - 1) {
                    // The picker starts at value 0.
                    StatusValuePickerDialog statusValuePickerDialog = StatusValuePickerDialog.newInstance(groupName, currentStatus, 0);
                    statusValuePickerDialog.setTargetFragment(
                            this,
                            5);
                    statusValuePickerDialog.show(
                            getFragmentManager(),
                            StatusListDialog.class.getSimpleName());
                } else {

                    // Sets the chosen status and its colour on every item of the group in the full
                    // list, queues each one and sends them together to updateAuditItemsOffline.
                    final ArrayList<RemoteAuditItem> checklistItems = new ArrayList<>();
                    for (RemoteAuditItem itemItem : mAuditItems) {

                        try {
                            if (itemItem.getGrouping().equals(groupName)) {
                                itemItem.setStatus(currentStatus);
                                assignStatusColor(itemItem,currentStatus);
                                itemItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                checklistItems.add(itemItem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Item null
                        }

                    }


                    RemoteAudit finalAudit = new RemoteAudit();
                    finalAudit.setAuth(mAudit.getAuth());
                    finalAudit.setFacility(mAudit.getFacility());
                    finalAudit.setAuditId(mAudit.getAuditId());
                    OfflineSyncKt.updateAuditItemsOffline((BaseToolbarActivity) getActivity(), checklistItems);
                }


            }
        }
        if (requestCode == 5) {

            if (resultCode == Activity.RESULT_OK) {

                String groupName = data.getExtras().getString("outGroupName");
                String currentStatus = data.getExtras().getString("outStatus");
                // getInt gives 0 when the key is missing, and after boxing the value is never null
                // here. It is copied only onto items that already hold a status value, so items
                // without one keep none.
                Integer currentStatusValue = data.getExtras().getInt("outStatusValue");

                final ArrayList<RemoteAuditItem> checklistItems = new ArrayList<>();
                for (RemoteAuditItem itemItem : mAuditItems) {

                    try {
                        if (itemItem.getGrouping().equals(groupName)) {
                            itemItem.setStatus(currentStatus);
                            assignStatusColor(itemItem,currentStatus);

                            if (currentStatusValue != null && itemItem.getStatusValue() != null) {
                                itemItem.setStatusValue(currentStatusValue);
                            }

                            itemItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                            checklistItems.add(itemItem);
                        }

                    } catch (Exception e) {
                        // Item null
                    }

                }


                RemoteAudit finalAudit = new RemoteAudit();
                finalAudit.setAuth(mAudit.getAuth());
                finalAudit.setFacility(mAudit.getFacility());
                finalAudit.setAuditId(mAudit.getAuditId());
                OfflineSyncKt.updateAuditItemsOffline((BaseToolbarActivity) getActivity(), checklistItems);
            }
        }
        if (requestCode == 6) {

            if (resultCode == Activity.RESULT_OK) {
                // The action again arrives as an ordinal defaulting to 0. VIEW downloads the
                // report through ReportDownloadTask, and EDIT hands the audit's report URL to
                // ACTION_VIEW, leaving the choice of app to the system.
                ReportSentDialog.ReportSentAction dialogType = ReportSentDialog.ReportSentAction.values()[data.getExtras().getInt("outAction", 0)];


                switch (dialogType) {
                    case VIEW:
                        RemoteAudit audit = mAudit;
                        new ReportDownloadTask(this, audit.getFacility(), audit).execute(audit);
                        break;
                    case EDIT:
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(mAudit.getReportUrl()));
                        startActivity(myIntent);
                        break;
                }
            }
        } else if (requestCode == 9) {
            // The flag defaults to true, so an OK result without the extra is treated as a
            // deletion and the host refreshes the audit list.
            if (resultCode == Activity.RESULT_OK
                    && data.getBooleanExtra("outIsAuditDeleted", true)) {
                // Update audit list.
                mCallbacks.onRefresh();
            }
        } else if (requestCode == 21) {
            if (resultCode == Activity.RESULT_OK) {
                // create audit item
                String name = data.getStringExtra("name");
                String group = data.getStringExtra("group");
                RemoteAuditItem auditItem = new RemoteAuditItem(mAudit.getId(), name, group);
                OfflineSyncKt.createAuditItemOffline((BaseToolbarActivity) getActivity(), mAudit, auditItem, new AuditItemListener() {
                    @Override
                    public void onAuditItemLoaded(RemoteAuditItem item) {
                        // Do nothing
                    }

                    @Override
                    public void onAuditItemUpdated(RemoteAuditItem item) {
                        // Open item
                        showAuditItem(item);
                    }
                });
            }
        }
    }

    /**
     * Fails fast with IllegalStateException when the host does not implement AuditListener, so a
     * wrong host shows up at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuditListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (AuditListener) activity;
    }

    /**
     * The lists are created once per fragment instance. The row and group lists are then shared
     * with the adapter in onCreateView, so they must only be mutated, never reassigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuditItems = new ArrayList<>();
        mAuditItemRecyclerItems = new ArrayList<>();
        mAuditItemRecyclerItemsGroup = new ArrayList<>();

    }

    /**
     * Every action is hidden first and then re-enabled from the audit's auth, the audit's state
     * and the user's rights. Before the audit loads, mAudit is null and the inflated menu is left
     * as it is, without the search wiring.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        inflater.inflate(R.menu.audit, menu);
        if (mAudit != null) {
            RemoteUser user = UserSession.INSTANCE.getUser();
            // With no user in the session, creating items counts as allowed.
            boolean canCreateItems = user == null || user.canCreateAuditItems();
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
            menu.findItem(R.id.action_report).setVisible(false);
            menu.findItem(R.id.action_complete).setVisible(false);
            menu.findItem(R.id.action_discard).setVisible(false);
            menu.findItem(R.id.action_add).setVisible(false);


            if (mAudit.getAuth().canRead()) {
                menu.findItem(R.id.action_search).setVisible(true);
                menu.findItem(R.id.action_report).setVisible(true);
            }
            if (mAudit.getAuth().canUpdate()) {
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_complete).setVisible(true);
            }
            if (mAudit.getAuth().canDelete()) {
                menu.findItem(R.id.action_discard).setVisible(true);
            }
            if (mAudit.getAuth().canCreate()){
                menu.findItem(R.id.action_add).setVisible(true);
            }

            // A complete audit hides edit, complete and add whatever its auth says. Otherwise add
            // follows the user's right and overrides the canCreate check above: with canCreate
            // true but canCreateAuditItems false, add ends up hidden.
            if (mAudit.getState() != null && mAudit.getState().equals("complete")){
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_complete).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(false);
            }else {
                menu.findItem(R.id.action_complete).setVisible(mAudit.getAuth().canUpdate());
                menu.findItem(R.id.action_edit).setVisible(mAudit.getAuth().canUpdate());
                menu.findItem(R.id.action_add).setVisible(canCreateItems);
            }

            // Report stays visible even without canRead.
            menu.findItem(R.id.action_report).setVisible(true);

            // Getting the SearchView from the menu item.
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            mSearchMenuItem = menu.findItem(R.id.action_search);

            // Two-pane mode uses the SearchView from the fragment layout, wired in onCreateView,
            // so the toolbar search is hidden. Single-pane wires the toolbar action view here.
            if (((AuditActivity) getActivity()).isTwoPane()) {
                mSearchMenuItem.setVisible(false);
            } else {
                mSearchView = (SearchView) mSearchMenuItem.getActionView();
                // Looks up the SearchView's own button and text views by id to swap the icons and
                // colours for the dark toolbar.
                ImageView searchBtn = (ImageView) mSearchView.findViewById(R.id.search_button);
                searchBtn.setImageResource(R.drawable.ic_search_white);

                ImageView closeBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
                closeBtn.setImageResource(R.drawable.x_mark_32);

                EditText searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);
                searchEditText.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
                searchEditText.setTextColor(getResources().getColor(android.R.color.white));

                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                // Both submit and every text change refilter at once, so the list follows each
                // keystroke. Returning false leaves the SearchView's default handling in place.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        mSearchStr = query;
                        filterItems(mSearchStr);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        mSearchStr = newText;
                        filterItems(mSearchStr);
                        return false;
                    }
                });

                // Showing search bar.
                androidx.core.view.MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new androidx.core.view.MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing refilters with the stored text. Expanding only clears that
                        // text, and the list changes on the next query change.
                        filterItems(mSearchStr);
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        mSearchStr = "";
                        return true; // Return true to expand action view
                    }
                });
                mSearchMenuItem.setActionView(mSearchView);
                // Listen to focus change event.
                mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus collapses the action view, which runs the collapse listener
                        // above.
                        if (!hasFocus) {
                            mSearchMenuItem.collapseActionView();
                        }
                    }
                });

            }
        }
        // enabled is false only for a loaded, complete audit. Search then only collapses, and add,
        // edit and discard move to the overflow menu. While mAudit is null, enabled is true.
        boolean enabled = !(mAudit != null && "complete".equals(mAudit.getState()));
        menu.findItem(R.id.action_search).setShowAsAction(
                enabled
                        ? MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                        : MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.findItem(R.id.action_add).setShowAsAction(
                enabled
                        ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                        : MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.action_edit).setShowAsAction(
                enabled
                        ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                        : MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.action_discard).setShowAsAction(
                enabled
                        ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                        : MenuItem.SHOW_AS_ACTION_NEVER);

        // Turns on group dividers in the audit_menu_item submenu, through the support menu when it
        // is one and otherwise through the platform call available from API 28.
        final MenuItem spinnerItem = menu.findItem(R.id.audit_menu_item);
        if (spinnerItem != null) {
            Menu subMenu = spinnerItem.getSubMenu();
            // Enable group dividers in the submenu.
            if (subMenu instanceof androidx.core.internal.view.SupportMenu) {
                ((androidx.core.internal.view.SupportMenu) subMenu).setGroupDividerEnabled(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                subMenu.setGroupDividerEnabled(true);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container does not supply the root's layout params.
        View view = inflater.inflate(R.layout.fragment_audit, null, false);

        setHasOptionsMenu(true);

        isFirstTimeOpened = true;
        // Init RecyclerView audit item list.
        mAuditItemRv = view.findViewById(R.id.fragment_checklist_item_list_rv);

        if (((AuditActivity) getActivity()).isTwoPane()) {
            mSearchView = (SearchView) view.findViewById(R.id.search_view_audit_fragment);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mSearchStr = query;
                    filterItems(mSearchStr);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mSearchStr = newText;
                    filterItems(mSearchStr);
                    return false;
                }
            });

        }

        // Restores which groups were expanded when a saved state exists; otherwise the manager
        // starts fresh.
        final Parcelable eimSavedState = (savedInstanceState != null)
                ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER)
                : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        // Init audit item adapter.
        mAuditItemAdapter = new AuditExpandableAdapter(
                mAudit,
                mAuditItemRecyclerItems,
                mAuditItemRecyclerItemsGroup);
        mAdapter = mAuditItemAdapter;
        // The RecyclerView gets the wrapper, which maps group and child positions onto flat
        // adapter positions.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);

        mAuditItemRv.setLayoutManager(mLayoutManager);
        mAuditItemRv.setAdapter(mWrappedAdapter);
        mAuditItemRv.setHasFixedSize(false);


        // Two-pane and single-pane lists use different divider decorations.
        if (((AuditActivity) getActivity()).isTwoPane()) {
            mAuditItemRv.addItemDecoration(new DividerItemDecoration(getActivity()));
        } else {

            mAuditItemRv.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(getResources().getDrawable(R.drawable.list_divider), true));
        }
        mRecyclerViewExpandableItemManager.attachRecyclerView(mAuditItemRv);
        setHasOptionsMenu(true);

        // The chip is inflated into the activity's toolbar and then looked up there;
        // updateCompletedChip needs it before the audit observer runs.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        inflater.inflate(R.layout.chip_audit_completed, toolbar, true);
        mAuditCompletedChip = toolbar.findViewById(R.id.chip_audit_completed);
        updateCompletedChip();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Later callback calls go to the no-op listener instead of the detached activity.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroyView() {
        /*
         * RecyclerView: cleanup
         */

        if (mRecyclerViewExpandableItemManager != null) {
            // The manager is released first, then the adapter is detached from the RecyclerView
            // and the wrapper chain is released, so none of them outlives the view.
            // onSaveInstanceState skips saving once the manager is null.
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mAuditItemRv != null) {
            mAuditItemRv.setItemAnimator(null);
            mAuditItemRv.setAdapter(null);
            mAuditItemRv = null;
        }

        if (mWrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Edit opens CreateOrUpdateAuditActivity with the audit and facility ids under request
            // 9, whose deletion result refreshes the host.
            case R.id.action_edit:
                Intent updateAuditIntent = new Intent(getActivity(), CreateOrUpdateAuditActivity.class);
                updateAuditIntent.putExtra("inAuditId", mAudit.getId());
                updateAuditIntent.putExtra("inFacilityId", mAudit.getFacility().getId());
                startActivityForResult(updateAuditIntent, 9);
                break;
            case R.id.action_discard:

                // Deleting the whole audit goes through deleteAuditOffline, and only its onRefresh
                // acts: it finishes any mode, dismisses the dialog and asks the host to refresh.
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.delete_audit_question))
                        .setMessage(R.string.delete_audit_question_description)
                        .setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface di, int i) {
                                        OfflineSyncKt.deleteAuditOffline((BaseToolbarActivity) getActivity(), mAudit, new AuditListener() {
                                            @Override
                                            public void onAuditLoaded(RemoteAudit audit) {

                                            }

                                            @Override
                                            public void onAuditUpdated(RemoteAudit audit) {

                                            }

                                            @Override
                                            public void onRefresh() {
                                                if (mMode != null) {
                                                    mMode.finish();
                                                }
                                                mMode = null;
                                                di.dismiss();
                                                mCallbacks.onRefresh();
                                            }

                                            @Override
                                            public void onAuditDeleted(RemoteAudit audit) {

                                            }

                                            @Override
                                            public void onAuditShared(RemoteAudit audit) {

                                            }
                                        });
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        if (mMode != null) {
                                            mMode.finish();
                                        }
                                        mMode = null;
                                        di.dismiss();
                                    }
                                })
                        .show();

                break;
            case R.id.action_add:
                showAddItemDialog(null);
                break;

            case R.id.action_complete:
                // Complete starts CompleteAuditActivity without waiting for a result, using the
                // view model's audit id.
                Intent completeAudit = new Intent(getActivity(), CompleteAuditActivity.class);
                completeAudit.putExtra("inAuditId", mModel.getAuditId());
                startActivity(completeAudit);
                break;
            case R.id.action_search:
                // A tap on search collapses its action view when one was wired.
                if (mSearchMenuItem != null) {
                    mSearchMenuItem.collapseActionView();
                }
                break;
            case R.id.action_report:

                // Not logged in: a NeedToConnectDialog is shown under request 13. Logged in: the
                // next branch chooses between sending now and opening a local file.
                if (UserSession.INSTANCE.isLoggedIn()) {
                    final RemoteUser currentUser = UserSession.INSTANCE.getUser();
                    final boolean autoSyncEnabled = SyncSettings.isSyncEnabled();
                    // Online and with auto sync on, the user confirms sending to their email and
                    // the view model submits. Progress and completion return through the report
                    // status LiveData to handleSendState.
                    if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getAppContext())
                            && autoSyncEnabled) {

                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.send_report))
                                .setMessage(getString(R.string.send_report_to) + " " + currentUser.getEmail() + "?")
                                .setPositiveButton(R.string.send,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                mModel.submitReport((BaseToolbarActivity) getActivity(), mAudit.getFacility(), mAudit);
                                            }
                                        })
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                .show();

                    } else {
                        // Offline or with auto sync off, a report file stored for this audit id is
                        // offered if it exists, with a message matching the reason. Otherwise a
                        // toast names that reason.
                        final File file = AuditUtilsKt.getReportFile(mAudit.getId());
                        // Open report menu.
                        if (file.exists()) {
                            mAlertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.view_report))
                                    .setMessage(getString(autoSyncEnabled
                                            ? R.string.view_report_description_offline
                                            : R.string.view_report_description_auto_sync_off))
                                    .setPositiveButton(R.string.send,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int i) {
                                                    openReport(file.getPath());
                                                }
                                            })
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface di, int which) {
                                                    di.dismiss();
                                                }
                                            })
                                    .show();
                        } else {
                            Toast.makeText(getActivity(),
                                    autoSyncEnabled
                                            ? R.string.error_no_internet_connection
                                            : R.string.error_auto_sync_off,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                } else {
                    NeedToConnectDialog needToConnectDialog = new NeedToConnectDialog();
                    // A new dialog has no arguments unless its constructor sets some, so an empty
                    // Bundle is attached before it is shown.
                    if (needToConnectDialog.getArguments() == null) {
                        needToConnectDialog.setArguments(new Bundle());
                    }
                    needToConnectDialog.setTargetFragment(this, 13);
                    needToConnectDialog.show(getFragmentManager(), NeedToConnectDialog.class.getCanonicalName());

                }


                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so item and group events are not delivered
        // while paused.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on mModel from onViewCreated, which runs before onResume.
        de.greenrobot.event.EventBus.getDefault().register(this);
        mModel.observeAudit(requireActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /**
         * Expendable Recycler view.
         */
        if (mRecyclerViewExpandableItemManager != null) {

            // The manager's state goes under SAVED_STATE_EXPANDABLE_ITEM_MANAGER. After
            // onDestroyView the manager is null and nothing is saved.
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the current report status, so a SENDING or SENT reached while stopped is shown
        // on return. A null value simply hides the progress.
        handleSendState((ReportStatus) mModel.getReportStatus().getValue());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the dialog last stored in mAlertDialog is dismissed here. The group-delete
        // confirmation is not stored there.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Observers use the view lifecycle owner, so they stop at onDestroyView and are added
        // again with the next view.
        mModel = new ViewModelProvider(requireActivity()).get(AuditViewModel2.class);

        mModel.getAudit().observe(getViewLifecycleOwner(), audit -> {
            if (audit != null) {
                // Each non-null audit refilters, redraws the menu so onCreateOptionsMenu re-reads
                // the auth and state, tells the host, and updates the chip.
                mAudit = audit;
                mAuditItemAdapter.setAudit(mAudit);
                filterItems(mSearchStr);
                requireActivity().invalidateOptionsMenu();
                // Notify activity.
                mCallbacks.onAuditUpdated(mAudit);
                updateCompletedChip();

            } else {
                // A null audit is treated as removed only when needTOConnected is set; otherwise
                // it is ignored.
                if (needTOConnected) {
                    de.greenrobot.event.EventBus.getDefault().post(new AuditRemovedEvent());
                    mCallbacks.onRefresh();
                }

            }
        });

        mModel.getAuditItems().observe(getViewLifecycleOwner(), auditItems -> {
            mAuditItems = auditItems;
            if (mAudit != null) { // else the audit's observer lists them: the groups' progress needs its statuses
                filterItems(mSearchStr);
            }
            // A pending id from showAuditItem is opened once it appears in the new list, then
            // cleared. 0 means nothing is pending.
            if (mAuditItemIdToShowAfterLoad != 0L) {
                for (RemoteAuditItem item : auditItems) {
                    if (item.getId() == mAuditItemIdToShowAfterLoad) {
                        showAuditItem(item);
                        mAuditItemIdToShowAfterLoad = 0L;
                        break;
                    }
                }
            }
        });

        mModel.getReportStatus().observe(
                getViewLifecycleOwner(),
                new CustomFieldObserver(this));
    }

    /**
     * Remembers the selected ids, clears both shared lists and rebuilds them from the full list. A
     * null or empty search keeps every item; otherwise an item stays when its name or requirement
     * contains the text, ignoring case. For example, with "fire", "Fire exits" stays, "Doors" with
     * the requirement "fire rated" stays, and "Lights" with no requirement is dropped.
     */
    public final void filterItems(String s) {


        // Used as a set of ids. The rows are recreated on each pass, so without it every selection
        // would be lost.
        HashMap<Long, Long> selectedItmes = new HashMap<>();
        for (AuditItemRow item : mAuditItemRecyclerItems) {
            if (item.isSelected()) {
                selectedItmes.put(item.getAuditItem().getId(), item.getAuditItem().getId());
            }
        }
        mAuditItemRecyclerItems.clear();
        mAuditItemRecyclerItemsGroup.clear();
        for (RemoteAuditItem item : mAuditItems) {

            // When the search text is non-empty, each item's name must be non-null, because it is
            // lowered before the requirement is checked.
            if (s != null
                    && !s.isEmpty()
                    && !(item.getName().toLowerCase().contains(s.toLowerCase()))
                    && !(item.getRequirement() != null && item.getRequirement().toLowerCase().contains(s.toLowerCase()))) {
                continue;
            }
            AuditItemRow itemItem = new AuditItemRow(item);

            if (selectedItmes.containsKey(item.getId())) {
                itemItem.setSelected(true);
            }
            // Groups are recorded in order of first appearance; items in groups B, A, B give [B,
            // A].
            if (!mAuditItemRecyclerItemsGroup.contains(itemItem.getAuditItem().getGrouping())) {
                mAuditItemRecyclerItemsGroup.add(itemItem.getAuditItem().getGrouping());
            }

            mAuditItemRecyclerItems.add(itemItem);
        }
        // Notify adapters.
        if (mAuditItemAdapter != null) {
            mAuditItemAdapter.notifyDataSetChanged();
        }
        if (mWrappedAdapter != null) {
            mWrappedAdapter.notifyDataSetChanged();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mAuditItemRecyclerItems != null
                && mAuditItemRecyclerItems.size() > 0) {
            if (mRecyclerViewExpandableItemManager != null
                    && isFirstTimeOpened) {
                isFirstTimeOpened = false;
                // Only the first group is expanded, and only once per view creation, so groups the
                // user collapsed stay collapsed after refilters.
                mRecyclerViewExpandableItemManager.expandGroup(0);
            }
            if (getActivity() != null && ((AuditActivity) getActivity()).isTwoPane()) {
                // The handler auto-selects the first row in two-pane mode only if nothing is
                // selected yet.
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 0 means nothing is pending. It is set when two-pane display is asked for an item not among
     * the current rows, and cleared by the items observer once that item arrives.
     */
    private long mAuditItemIdToShowAfterLoad = 0L;

    /**
     * Single-pane launches AuditItemPagerActivity with the audit and item ids. Two-pane selects
     * the matching row, expands its group, scrolls to it and shows the pager fragment in the host.
     */
    public void showAuditItem(RemoteAuditItem item) {

        if (getActivity() != null && !((AuditActivity) getActivity()).isTwoPane()) {
            Intent intent = new Intent(getActivity(), AuditItemPagerActivity.class);
            intent.putExtra("inAuditId", mModel.getAuditId());
            intent.putExtra("inSelectedAuditItemId", item.getId());
            startActivity(intent);
        } else {

            long id = item.getId();
            AuditItemRow itemToShow = null;
            for (AuditItemRow i : mAuditItemRecyclerItems
            ) {
                if (i.getAuditItem().getId() == id) {
                    itemToShow = i;
                    break;
                }

            }

            // The item is not among the rows, either not yet loaded or filtered out by the search,
            // so its id is kept and the items observer opens it later.
            if (itemToShow == null) {
                mAuditItemIdToShowAfterLoad = item.getId();
                return;
            }

            AuditItemRow selectedItem = itemToShow;
            mSelectedItem = selectedItem;
            for (AuditItemRow i : mAuditItemRecyclerItems
            ) {
                // Single selection: rows are compared by identity, so exactly the found row ends
                // up selected.
                i.setSelected(i == itemToShow);

            }

            mAuditItemAdapter.notifyDataSetChanged();

            // The adapter gives a packed group/child position, and its group is expanded so the
            // child has a flat position to scroll to.
            long expandablePosition = mAuditItemAdapter.packItemPosition(mSelectedItem);
            int groupPos = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
            mRecyclerViewExpandableItemManager.expandGroup(groupPos);

            int flatPosition = mRecyclerViewExpandableItemManager.getFlatPosition(expandablePosition);
            mAuditItemRv.scrollToPosition(flatPosition);
            // A 1-based index among the filtered rows, so the third filtered row gives 3, while
            // the total counts the full item list.
            AuditItemFragment.mPositionTOShow = mAuditItemRecyclerItems.indexOf(mSelectedItem) + 1;
            AuditItemFragment.mTotlaTOShow = mAuditItems.size();
            AuditItemPagerFragment auditItemFragment = AuditItemPagerFragment.newInstance(mModel.getAuditId(), mSelectedItem.getAuditItem().getId());
            ((AuditActivity) getActivity()).showAuditItemFragment(auditItemFragment);

        }

    }

    /**
     * The status's index in the audit's comma list picks the colour. With the item's own colour
     * list the same index is used there; otherwise index 1 is green, 2 red, 3 yellow, 4 grey, 5
     * pink, and 0 or an unknown status is blue. With statuses "Open,Passed,Failed", "Failed" has
     * index 2 and gives red. With an item colour list, the status must be in the audit's list and
     * that colour list must be long enough, or get throws.
     */
    public final void assignStatusColor(RemoteAuditItem item, String status) {
        String mauditStatuses = mAudit.getStatuses();
        ArrayList<String> statusItems = new ArrayList<>();
        statusItems.addAll(AuditUtilsKt.splitCommaList(mauditStatuses));

        ArrayList<String> itemStatusColor = new ArrayList<>();

        String backColor;
        if (item.getTextListColor() != null) {
            itemStatusColor.addAll(AuditUtilsKt.splitCommaList(item.getTextListColor()));
            backColor = itemStatusColor.get(statusItems.indexOf(status));
        } else {
            switch (statusItems.indexOf(status)) {
                case 1:
                    backColor = "green";
                    break;
                case 2:
                    backColor = "red";
                    break;
                case 3:
                    backColor = "yellow";
                    break;
                case 4:
                    backColor = "grey";
                    break;
                case 5:
                    backColor = "pink";
                    break;
                case 0:
                default:
                    backColor = "blue";
                    break;
            }

        }


        item.setmStatusColor(backColor);


    }

    /**
     * EventBus delivers events here by the onEvent method name and parameter type while the
     * fragment is registered. A click opens the item outside selection mode and toggles its
     * selection inside it; a long click selects the item and starts the mode if needed.
     */
    public void onEvent(AuditItemClickEvent event) {

        AuditItemRow item = event.getAuditItem();
        switch (event.getClickType()) {

            case CLICK:


                if (mMode == null) {
                    // Open the clicked item.
                    showAuditItem(item.getAuditItem());
                    // Returning here skips the selection-mode update and the adapter refresh
                    // below, since nothing was selected.
                    return;
                } else {
                    // Select item.
                    item.setSelected(!item.isSelected());
                }
                break;
            case LONG_CLICK:

                item.setSelected(true);
                if (mMode == null) {
                    mMode = getActivity().startActionMode(mActionModeCallback);
                    // Looks up the platform's action_mode_close_button by name and makes it finish
                    // the mode and clear mMode.
                    int closeButtonId = Resources.getSystem()
                            .getIdentifier("action_mode_close_button", "id", "android");
                    View closeButton = getActivity().findViewById(closeButtonId);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMode != null) {
                                mMode.finish();
                            }
                            mMode = null;
                        }
                    });
                }
                // Re-runs onPrepareActionMode so discard visibility matches the new selection.
                mMode.invalidate();
                break;
            default:
                // Other click types change nothing and skip the refresh.
                return;
        }
        updateSelectionMode();
        // Notify adapters.
        mAuditItemAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected rows. With some selected, the title shows the plural count and the menu
     * is re-prepared; with none, the mode ends, so deselecting the last row closes it.
     */
    public final void updateSelectionMode() {
        if (mMode != null) {
            int selectedCount = 0;
            for (int i = 0; i < mAuditItemRecyclerItems.size(); i++) {
                AuditItemRow checklistItem = mAuditItemRecyclerItems.get(i);
                if (checklistItem.isSelected()) {
                    selectedCount++;
                }
            }
            if (selectedCount > 0) {
                ViewUtils.setActionModeTitle(getResources().getQuantityString(R.plurals.selected_count,
                        selectedCount,
                        selectedCount), mMode);
                mMode.invalidate();
            } else {
                mMode.finish();
                mMode = null;
            }
        }
    }

    /**
     * Needs the chip from onCreateView; the audit observer that calls this is added in
     * onViewCreated, after the chip exists.
     */
    public final void updateCompletedChip() {
        boolean complete = mAudit != null && "complete".equals(mAudit.getState());
        mAuditCompletedChip.setVisibility(complete ? View.VISIBLE : View.GONE);
    }


    /**
     * Changes only the first filtered row whose audit item id matches, compared numerically
     * through intValue, sets its status and resets its value to 0. It does not queue a sync, and a
     * row with a null id throws and is skipped by the catch.
     */
    public void updateItemStatus(RemoteAuditItem item, String status) {
        for (AuditItemRow i : mAuditItemRecyclerItems
        ) {
            try {
                if (i.getAuditItem().getAuditItemId().intValue() == item.getAuditItemId().intValue()) {
                    i.getAuditItem().setStatus(status);
                    i.getAuditItem().setStatusValue(0);
                    if (mAuditItemAdapter != null) {
                        mAuditItemAdapter.notifyDataSetChanged();
                    }
                    if (mWrappedAdapter != null) {
                        mWrappedAdapter.notifyDataSetChanged();
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the selected row's status in memory, leaves its status value alone and ignores
     * a null status.
     */
    public void updateSelectedItemStatus(String status) {
        if (mSelectedItem != null
                && mSelectedItem.getAuditItem() != null
                && status != null) {
            mSelectedItem.getAuditItem().setStatus(status);
            if (mAuditItemAdapter != null) {
                mAuditItemAdapter.notifyDataSetChanged();
            }
            if (mWrappedAdapter != null) {
                mWrappedAdapter.notifyDataSetChanged();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Builds the group dialog's rights. Update and delete start true and turn false if any
     * filtered row in the group lacks them, while create comes from the audit's auth. Any
     * exception ends the scan, keeping the flags found so far. The result returns under request
     * code 3.
     */
    public void onEvent(GroupHolder groupHolder) {

        String groupName = groupHolder.getGroupName();
        int position = 0;
        String groupNameLocal = groupName;
        boolean canUpdate = true;
        boolean canDelete = true;
        boolean canCreate = mAudit.getAuth().canCreate();
        try {
            while (position < mAuditItemRecyclerItems.size()) {

                RemoteAuditItem auditItem = mAuditItemRecyclerItems.get(position).getAuditItem();
                groupNameLocal = auditItem.getGrouping();
                if (groupName.equals(groupNameLocal)) {
                    if (!auditItem.getAuth().canUpdate()) {
                        canUpdate = false;
                    }
                    if (!auditItem.getAuth().canDelete()) {
                        canDelete = false;
                    }
                }
                position++;
            }
        } catch (Exception e) {
        }


        EditChecklistGroupDialog editChecklistGroupDialog = new EditChecklistGroupDialog();
        // Arguments are filled in only when the new dialog has none.
        if (editChecklistGroupDialog.getArguments() == null) {
            Bundle data = new Bundle();
            data.putString("inGroupName", groupName);
            data.putBoolean("inCanUpdate", canUpdate);
            data.putBoolean("inCanDelete", canDelete);
            data.putBoolean("inCanCreate", canCreate);
            editChecklistGroupDialog.setArguments(data);
        }
        editChecklistGroupDialog.setTargetFragment(this, 3);
        editChecklistGroupDialog.show(getFragmentManager(), EditChecklistGroupDialog.class.getSimpleName());

    }


    /**
     * SENDING shows progress text and every other state, null included, hides it. SENT also opens
     * ReportSentDialog with the user's email under request 6 and then resets the status, so the
     * dialog does not show again on the next onStart; the reset happens even when there is no
     * user.
     */
    public final void handleSendState(ReportStatus state) {
        if (state == ReportStatus.SENDING) {
            showStatus(R.string.progress_sending_report, R.string.progress_this_might_take_a_few_seconds);

        } else {
            hideProgress();
        }
        if (state == ReportStatus.SENT) {
            final RemoteUser currentUSer = UserSession.INSTANCE.getUser();
            if (currentUSer != null) {
                String email = currentUSer.getEmail();

                ReportSentDialog reportSentDialog = new ReportSentDialog();
                if (reportSentDialog.getArguments() == null) {
                    Bundle data = new Bundle();
                    data.putString("inRecipient", email);
                    reportSentDialog.setArguments(data);
                }
                reportSentDialog.setTargetFragment(this, 6);
                reportSentDialog.show(getFragmentManager(), ReportSentDialog.class.getSimpleName());
            }

            mModel.resetReportStatus();
        }
    }

}
