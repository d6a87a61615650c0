/*
 * Binds AuditRecyclerItem entries to audit rows in a RecyclerView and, through
 * StickyRecyclerHeadersAdapter, groups them under sticky headers keyed by facility ID and titled
 * with the facility name. Every row shares one listener that turns a button click at a position
 * into an AuditClickedEvent posted on the default EventBus. A SparseBooleanArray tracks selected
 * positions; toggleSelection, clearSelections and the two getters read and change it, while row
 * binding takes the selected look from each item's own isSelected flag.
 */
package com.belmenix.audit.views.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.events.AuditClickedEvent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.views.adapters.recyclerItems.AuditRecyclerItem;
import com.belmenix.audit.views.adapters.viewHolders.AuditHeaderViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.AuditViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditViewHolderListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		StickyRecyclerHeadersAdapter {

    /**
     * Kept by reference, so changes the caller makes show up after a notify call.
     */
    private List<AuditRecyclerItem> mAuditItems;

    /**
     * Selected positions are stored as keys mapped to true; a deselected position is removed
     * rather than set to false.
     */
    private SparseBooleanArray mSelectedItems;
    
    private HashMap<Long, Integer> mReadyToDownloadAuditIds;

    /**
     * One listener instance is shared by every view holder; it looks up the item by the position
     * the holder reports.
     */
    private AuditViewHolderListener mAuditActionBtnClickListener = new AuditViewHolderListener() {

        @Override
        public void onClick(int position, AuditClickedEvent.AuditActionType auditActionType) {

            // Nothing is posted while the list is empty; otherwise the position must be a valid
            // index into mAuditItems.
            if(mAuditItems.size() > 0) {
                AuditRecyclerItem item = mAuditItems.get(position);

                // The event carries the whole item and the action type, so subscribers need no
                // further lookup.
                EventBus.getDefault().post(new AuditClickedEvent(item, auditActionType));

            }
        }
    };

    /**
     * Constructor
     *
     * @param listRemoteAudits
     *            - list of audits
     */
    public AuditAdapter(List<AuditRecyclerItem> listRemoteAudits) {
        mAuditItems = listRemoteAudits;
        mSelectedItems = new SparseBooleanArray();
        mReadyToDownloadAuditIds = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_audit, parent, false);

        // Each holder gets the shared listener so its button clicks come back here with a
        // position.
        return new AuditViewHolder(itemView, mAuditActionBtnClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AuditRecyclerItem auditRecyclerItem = mAuditItems.get(position);

        RemoteAudit remoteAudit = auditRecyclerItem.getAudit();

        ((AuditViewHolder) holder).bindViewHolder(remoteAudit, auditRecyclerItem.isSelected());

    }

    @Override
    public int getItemCount() {
        return mAuditItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type comes from each item, although onCreateViewHolder inflates the same audit
        // row layout for every type.
        return mAuditItems.get(position).getViewType();
    }

    /**
     * Gets the ID of the facility
     *
     * @param i
     *            - position of the {@see AuditRecyclerItem}
     *
     * @return facility ID
     */
    @Override
    public long getHeaderId(int i) {
        // An out-of-range index falls under header ID 0; for example, a call with i equal to the
        // list size returns 0 instead of throwing.
        long facilityId = 0;
        try {
            facilityId = mAuditItems.get(i).getAudit().getFacility().getId();
        } catch(IndexOutOfBoundsException ignored) {
            // Do not set facilityId.
        }
        return facilityId;
    }

    /**
     * Creates the view holder of audit list header
     *
     * @param parent
     *            - audit list
     *
     * @return A view holder for the audit list header
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_audit_header, parent,
                false);

        return new AuditHeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        String facilityName;

        // For an out-of-range position the exception is swallowed and the holder is not bound.
        try {
            facilityName = mAuditItems.get(position).getAudit().getFacility().getName();
            ((AuditHeaderViewHolder) holder).bindViewHolder(facilityName);
        } catch(IndexOutOfBoundsException ignored) {
            // Do not set header.
        }

    }

    /**
     * Toggling flips membership: a selected position is removed and an unselected one is added, so
     * size() counts only selected rows.
     */
    public void toggleSelection(int position){
        if(mSelectedItems.get(position, false)) {
            mSelectedItems.delete(position);
        } else {
            mSelectedItems.put(position, true);
        }
        // Rebinds just this row instead of the whole list.
        notifyItemChanged(position);
    }

    /**
     * All rows are rebound because any of them may have been selected.
     */
    public void clearSelections(){
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount(){
        return mSelectedItems.size();
    }

    /**
     * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted;
     * toggling 5 and then 2 yields [2, 5].
     */
    public List<Integer> getSelectedItems(){
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for(int i = 0; i < mSelectedItems.size(); i++){
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

}
