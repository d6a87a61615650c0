/*
 * Lists the company's facilities, each with its live audits, and reacts to taps posted on the
 * EventBus. A QueryLiveData built in onCreate delivers lists from loadFacilities into
 * mAllFacilities. showFacilities then copies the facilities that pass the chosen filter into
 * mFacilities, which FacilitiesAdapter binds. A facility tap opens EditFacilityDialog, and the
 * action picked there comes back through onActivityResult. A long press on an audit starts an
 * action mode, which shares the selection with the adapter through mSelectedAudit. The event
 * handlers run only between onStart and onStop, while the fragment is registered.
 */
package com.belmenix.audit.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.AuditActivity;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.activities.PickCategoryActivity;
import com.belmenix.audit.events.AuditClickedEvent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.views.adapters.AuditAdapter;
import com.belmenix.audit.views.adapters.recyclerItems.AuditRecyclerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.audit.dialogs.EditFacilityDialog;
import app.audit.query.FacilityListLoader;
import app.audit.ui.AuditListDismissListener;
import app.audit.ui.EmptyAuditListFilter;
import app.audit.ui.FacilityWithAuditsFilter;
import app.audit.ui.OngoingAuditsFilter;
import app.audit.ui.SyncAuditDialogListener;
import app.audit.ui.holder.FacilityAuditsViewHolder;
import app.database.tables.AuditTable;
import app.db.tasks.DeleteFacilityTask;
import app.db.tasks.UpdateFacilityTask;
import app.events.FacilityClickEvent;
import app.session.UserSession;
import app.util.QueryLiveData;
import de.greenrobot.event.EventBus;

/**
 * The audits list: the facilities with their audits, narrowed by a filter. Tapping a facility
 * offers its actions ({@link EditFacilityDialog}); tapping an audit opens it; a long press selects
 * it for deletion.
 */
public class AuditListFragment extends Fragment {

    public static final String TAG = AuditListFragment.class.getSimpleName();

    /**
     * Request code under which EditFacilityDialog reports back; onActivityResult ignores any other
     * code.
     */
    private static final int REQUEST_FACILITY_ACTION = 1;

    /** The filter menu's choices, in the order of R.array.audit_list_filters; null shows all. */
    private static final Predicate[] FILTERS = {null, OngoingAuditsFilter.INSTANCE,
            FacilityWithAuditsFilter.INSTANCE, EmptyAuditListFilter.INSTANCE};

    /**
     * Every facility last delivered by the query, unfiltered; mFacilities holds the filtered
     * subset the adapter shows and is rebuilt by showFacilities.
     */
    private final List<RemoteFacility> mAllFacilities = new ArrayList<>();
    private final List<RemoteFacility> mFacilities = new ArrayList<>();
    private final FacilitiesAdapter mAdapter = new FacilitiesAdapter();
    /**
     * Index into FILTERS and the filter dialog's checked item; it starts at 0, which shows every
     * facility.
     */
    private int mFilter;
    /**
     * Non-null only while the selection action mode is open; the AuditClickedEvent handler uses it
     * to refuse a second selection.
     */
    private ActionMode mActionMode;
    /**
     * The audit drawn as selected; it is set when the action mode starts and cleared when the mode
     * ends.
     */
    private RemoteAudit mSelectedAudit;

    /**
     * These let code outside the fragment read or replace the action mode the fragment holds.
     */
    public static ActionMode getActionMode(AuditListFragment fragment) {
        return fragment.mActionMode;
    }

    public static void resetActionMode(AuditListFragment fragment, ActionMode actionMode) {
        fragment.mActionMode = actionMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The company id is read once here and captured by the query lambda; a null user or
        // company passes a null id to FacilityListLoader.
        RemoteUser user = UserSession.INSTANCE.getUser();
        RemoteCompany company = user != null ? user.getCompany() : null;
        Long companyId = company != null ? company.getCompanyId() : null;
        // Each list that the query delivers while this fragment's lifecycle is active replaces
        // mAllFacilities, and the current filter is then applied again.
        new QueryLiveData<List<RemoteFacility>>(requireContext().getContentResolver(), ProviderUris.FACILITY_AUDITS_URI,
                null, resolver -> loadFacilities(resolver, companyId), 4).observe(this, facilities -> {
            mAllFacilities.clear();
            mAllFacilities.addAll(facilities);
            showFacilities();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view of the layout is the RecyclerView itself, hence the cast.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_audit_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so the onEvent handlers below never run
        // while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.audit_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // A single-choice dialog with the current filter checked; picking an entry stores its
            // index and refilters at once, e.g. choosing the second entry sets mFilter to 1, which
            // is OngoingAuditsFilter.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.filter)
                    .setSingleChoiceItems(R.array.audit_list_filters, mFilter, (dialog, which) -> {
                        mFilter = which;
                        showFacilities();
                        dialog.dismiss();
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The EventBus calls this on a facility tap. The dialog receives the facility and its three
     * permission flags, and its result comes back to onActivityResult under
     * REQUEST_FACILITY_ACTION.
     */
    public void onEvent(FacilityClickEvent event) {
        RemoteFacility facility = event.getFacility();
        Bundle args = new Bundle();
        args.putParcelable("inFacility", facility);
        args.putBoolean("inCanUpdate", facility.getAuth().canUpdate());
        args.putBoolean("inCanDelete", facility.getAuth().canDelete());
        args.putBoolean("inCanCreate", facility.getAuth().canCreate());
        EditFacilityDialog dialog = new EditFacilityDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, REQUEST_FACILITY_ACTION);
        dialog.show(getParentFragmentManager(), EditFacilityDialog.class.getSimpleName());
    }

    /**
     * CLICK opens the audit by its local id. Any other action type selects it, but only when no
     * action mode is open, so a second long press while one is active is ignored.
     */
    public void onEvent(AuditClickedEvent event) {
        RemoteAudit audit = event.getAuditRecyclerItem().getAudit();
        if (event.getActionType() == AuditClickedEvent.AuditActionType.CLICK) {
            startActivity(new Intent(getActivity(), AuditActivity.class).putExtra("audit_id", audit.getId()));
        } else if (mActionMode == null) {
            mSelectedAudit = audit;
            // Redraws the list so onBindViewHolder marks the newly selected audit.
            mAdapter.notifyDataSetChanged();
            mActionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new AuditActionModeCallback());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results from EditFacilityDialog go on; a cancelled dialog or any other
        // request stops here.
        if (requestCode != REQUEST_FACILITY_ACTION || resultCode != Activity.RESULT_OK) {
            return;
        }
        RemoteFacility facility = data.getParcelableExtra("outFacility");
        // outAction is an ordinal of FacilityAction; a missing extra reads as 0, the first
        // constant.
        switch (EditFacilityDialog.FacilityAction.values()[data.getIntExtra("outAction", 0)]) {
            case DELETE:
                if (facility.getFacilityId() == null) {
                    // Never uploaded: nothing to delete on the server.
                    new DeleteFacilityTask().execute(facility.getId());
                } else {
                    // A facility the server knows is not removed locally; it is flagged deleted
                    // and queued so that the deletion can be synced.
                    facility.setIsDeleted(true);
                    facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                    new UpdateFacilityTask().execute(facility);
                }
                break;
            case EDIT_FACILITY_DETAILS:
                startActivity(new Intent(getActivity(), FacilityActivity.class).putExtra("inFacility", facility));
                break;
            case ADD_EMPTY_AUDIT:
                // The template id is cast to long so the extra is stored as a long value.
                startActivity(new Intent(getActivity(), CreateOrUpdateAuditActivity.class)
                        .putExtra("inTemplateId", (long) CreateOrUpdateAuditActivity.DEFAULT_ID)
                        .putExtra("inFacilityId", facility.getId()));
                break;
            case ADD_AUDIT_FROM_TEMPLATE:
                startActivity(new Intent(getActivity(), PickCategoryActivity.class).putExtra("inFacility", facility));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the visible list from mAllFacilities. With a null filter every facility passes,
     * e.g. all 5 of 5 loaded facilities show under filter 0.
     */
    private void showFacilities() {
        Predicate filter = FILTERS[mFilter];
        mFacilities.clear();
        for (RemoteFacility facility : mAllFacilities) {
            if (filter == null || filter.test(facility)) {
                mFacilities.add(facility);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** The facilities (as {@link FacilityListLoader} lists them), each with its audits. */
    private static List<RemoteFacility> loadFacilities(ContentResolver resolver, Long companyId) {
        // Gives each facility a fresh, empty audit list indexed by its local id, so audit rows can
        // be appended in a single pass over the cursor.
        List<RemoteFacility> facilities = new FacilityListLoader(resolver, companyId).invoke(resolver);
        Map<Long, List<RemoteAudit>> audits = new HashMap<>();
        for (RemoteFacility facility : facilities) {
            facility.setRemoteAuditList(new ArrayList<>());
            audits.put(facility.getId(), facility.getRemoteAuditList());
        }
        // Selects only non-deleted audits with a non-zero auth value; audit_date DESC makes each
        // facility's list newest first.
        try (Cursor cursor = resolver.query(ProviderUris.FACILITY_AUDITS_URI, AuditTable.ALL_COLUMNS,
                "audit__id IS NOT NULL AND audit_isDeleted = 0 AND audit_auth <> 0", null, "audit_date DESC")) {
            // A null cursor leaves every facility with an empty list; try-with-resources closes
            // the cursor either way.
            while (cursor != null && cursor.moveToNext()) {
                List<RemoteAudit> list = audits.get(cursor.getLong(cursor.getColumnIndex(AuditTable.LOCAL_FACILITY_ID)));
                // Audit rows whose local facility id is not among the loaded facilities are
                // dropped.
                if (list != null) {
                    list.add(new RemoteAudit(cursor));
                }
            }
        }
        return facilities;
    }

    /**
     * Binds one row per filtered facility, and each row holds its own AuditAdapter over that
     * facility's audits.
     */
    private class FacilitiesAdapter extends RecyclerView.Adapter<FacilityAuditsViewHolder> {

        @NonNull
        @Override
        public FacilityAuditsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FacilityAuditsViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_facility_audits, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FacilityAuditsViewHolder holder, int position) {
            RemoteFacility facility = mFacilities.get(position);
            List<AuditRecyclerItem> items = new ArrayList<>();
            // Under the ongoing filter a row shows only the facility's ongoing audits; every other
            // filter shows its full list.
            for (RemoteAudit audit : FILTERS[mFilter] == OngoingAuditsFilter.INSTANCE
                    ? facility.getOngoingAuditList() : facility.getRemoteAuditList()) {
                AuditRecyclerItem item = new AuditRecyclerItem(audit);
                // Selection is matched by id because the items are new objects on every bind.
                item.setSelected(mSelectedAudit != null && mSelectedAudit.getId().equals(audit.getId()));
                items.add(item);
            }
            holder.bindFacility(facility);
            // A new AuditAdapter is built on each bind from the items just made.
            holder.bindAudits(holder.itemView.getContext(), new AuditAdapter(items));
        }

        @Override
        public int getItemCount() {
            return mFacilities.size();
        }
    }

    /** The selected audit's actions: delete it once confirmed. */
    private class AuditActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The bar takes the selected audit's title, so mSelectedAudit must be set before
            // startSupportActionMode is called.
            mode.getMenuInflater().inflate(R.menu.context_audit_list, menu);
            mode.setTitle(mSelectedAudit.getTitle());
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the discard item is handled. Its confirmation dialog hands the positive button
            // to SyncAuditDialogListener with the selected audit, and the negative button to
            // AuditListDismissListener.
            if (item.getItemId() != R.id.action_discard) {
                return false;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_audit_question)
                    .setMessage(R.string.delete_audit_question_description)
                    .setPositiveButton(R.string.delete, new SyncAuditDialogListener(AuditListFragment.this, mSelectedAudit))
                    .setNegativeButton(android.R.string.cancel, new AuditListDismissListener(AuditListFragment.this))
                    .show();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection however the mode closes and redraws, so no audit stays marked.
            mActionMode = null;
            mSelectedAudit = null;
            mAdapter.notifyDataSetChanged();
        }
    }
}
