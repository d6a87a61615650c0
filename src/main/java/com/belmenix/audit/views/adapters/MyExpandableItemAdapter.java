package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.events.AuditHeaderItemClickedEvent;
import com.belmenix.audit.events.AuditItemClickedEvent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.utils.ehsq.NMKUtil;
import com.belmenix.audit.views.adapters.recyclerItems.AuditItemRecyclerItem;
import com.belmenix.audit.views.adapters.viewHolders.AuditItemStatusHeaderViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.AuditItemStatusViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditHeaderItemViewHolderListener;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditItemViewHolderListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list: one header per entry of the group list, and under it the audit items whose
 * grouping equals that entry. Ids are declared stable here.
 */
public class MyExpandableItemAdapter
        extends AbstractExpandableItemAdapter<AuditItemStatusHeaderViewHolder, AuditItemStatusViewHolder> {
    private static final String TAG = MyExpandableItemAdapter.class.getSimpleName();

    private List<AuditItemRecyclerItem> mAuditItemRecyclerItems;
    private ArrayList<String> mListOfGroup;
    private RemoteAudit mAudit;

    public MyExpandableItemAdapter(RemoteAudit audit, List<AuditItemRecyclerItem> auditItemRecyclerItems, ArrayList<String> listOfGroup) {
        mAudit = audit;
        mAuditItemRecyclerItems = auditItemRecyclerItems;
        mListOfGroup = listOfGroup;
        setHasStableIds(true);
    }

    /**
     * Only the reference is replaced. Rows already bound keep showing the previous audit until
     * they are rebound, while long clicks read the new one at once.
     */
    public void setAudit(RemoteAudit audit) {
        this.mAudit = audit;
    }

    /**
     * Item click listener
     */
    private AuditItemViewHolderListener mAuditItemViewHolderListener = new AuditItemViewHolderListener() {
        @Override
        public void onClick(AuditItemRecyclerItem auditItemRecyclerItem, AuditItemClickedEvent.AuditItemActionType actionType) {
            // The click is not handled here; it is posted on the default EventBus for whichever
            // subscriber is registered.
            EventBus.getDefault().post(new AuditItemClickedEvent(auditItemRecyclerItem, actionType));
        }
    };

    private AuditHeaderItemViewHolderListener mAuditHeaderItemViewHolderListener = new AuditHeaderItemViewHolderListener() {
        @Override
        public boolean onLongClick(String group) {
            // completed audits ignore long clicks on group headers
            if (mAudit.getState() != null && mAudit.getState().equals("complete"))
                return false;

            // Reached when the state is null or anything other than exactly "complete". Returning
            // true marks the long click as consumed.
            EventBus.getDefault().post(new AuditHeaderItemClickedEvent(group));
            return true;
        }
    };

    /**
     * Will go out the Number of child that they are linked to this parent
     *
     * @param posParent the position of the parent group)
     * @return List of child that are linked to this parent
     */
    private List<AuditItemRecyclerItem> getNombreOfChild(int posParent) {
        // Children keep the order of the item list, so a child position is an index into this
        // filtered list. A null group list, a null group entry or an item with a null grouping
        // gives no children. Every call scans the whole item list.
        List<AuditItemRecyclerItem> childCounter = new ArrayList<>();
        if (mListOfGroup != null) {
            for (int posChild = 0; posChild < mAuditItemRecyclerItems.size(); posChild++) {
                if ((mAuditItemRecyclerItems.get(posChild).getAuditItem().getGrouping() != null && mListOfGroup.get(posParent) != null) &&
                        mAuditItemRecyclerItems.get(posChild).getAuditItem().getGrouping().equals(mListOfGroup.get(posParent))) {
                    childCounter.add(mAuditItemRecyclerItems.get(posChild));
                }
            }
        }
        return childCounter;
    }

    /**
     * Will return the items of a group whose status is not the first (empty) status
     *
     * @param posParent the position of parent to take the group Type
     * @return list of the children of that group that have a status set
     */
    private List<AuditItemRecyclerItem> getNombreOfChildRequested(int posParent) {
        List<AuditItemRecyclerItem> childRequested = new ArrayList<>();
        if (mListOfGroup != null) {
            for (int posChild = 0; posChild < mAuditItemRecyclerItems.size(); posChild++) {
                if ((mAuditItemRecyclerItems.get(posChild).getAuditItem().getGrouping() != null && mListOfGroup.get(posParent) != null) &&
                        (mAuditItemRecyclerItems.get(posChild).getAuditItem().getGrouping().equals(mListOfGroup.get(posParent)))) {
                    // An item counts as requested when its status maps to any position other than
                    // 0 in the audit's decoded status list.
                    if (NMKUtil.getPositionForStatus(NMKApplication.getContext(), mAuditItemRecyclerItems.get(posChild).getAuditItem().getStatus(), NMKUtil.decodeStatuses(mAudit.getStatuses())) != 0) {
                        childRequested.add(mAuditItemRecyclerItems.get(posChild));
                    }
                }
            }
        }
        return childRequested;
    }

    @Override
    public int getGroupCount() {
        return mListOfGroup != null ? mListOfGroup.size() : 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return getNombreOfChild(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return unique value within all group items.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within that group.
        return childPosition;
    }


    /**
     * Each group header uses its own position as view type
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Because the view type equals the group position, the viewType handed to
        // onCreateGroupViewHolder and onBindGroupViewHolder doubles as the group index for the
        // header counts.
        return groupPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public AuditItemStatusHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_checklist_item_status_header, parent, false);

        return new AuditItemStatusHeaderViewHolder(v, mAuditHeaderItemViewHolderListener, getNombreOfChild(viewType).size(), getNombreOfChildRequested(viewType).size());
    }

    @Override
    public AuditItemStatusViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_checklist_item_status, parent, false);

        return new AuditItemStatusViewHolder(v, mAuditItemViewHolderListener);
    }

    @Override
    public void onBindGroupViewHolder(AuditItemStatusHeaderViewHolder holder, int groupPosition, int viewType) {
        holder.bindViewHolder(mListOfGroup.get(groupPosition), getNombreOfChild(viewType).size(), getNombreOfChildRequested(viewType).size());
    }

    @Override
    public void onBindChildViewHolder(AuditItemStatusViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // The child position indexes the group's filtered list, which is rebuilt on every bind.
        AuditItemRecyclerItem auditItemRecyclerItem = getNombreOfChild(groupPosition).get(childPosition);

        RemoteAuditItem item = auditItemRecyclerItem.getAuditItem();
        holder.bindViewHolder(mAudit, item, auditItemRecyclerItem.isSelected(), auditItemRecyclerItem);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(AuditItemStatusHeaderViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Every tap on a header expands or collapses it, whatever the touch coordinates.
        return true;
    }

    /**
     * Search the AuditItemRecyclerItem send as a parameter in the list of item, in his correct group. It will go to the position where the AuditItemRecyclerItem item
     * is and return the Packed position used to scroll the list
     *
     * @param itemToFind, item to search in the list
     * @return long the packed position position where the item is in the list
     */
    public long findPackedPosition(AuditItemRecyclerItem itemToFind) {
        String grouping = itemToFind.getAuditItem().getGrouping();
        // The item's grouping must appear in the group list. Otherwise indexOf gives -1, and
        // looking up group -1 throws. The child index is found with equals, so it is -1 when the
        // item is not among that group's children.
        int group = mListOfGroup.indexOf(grouping);

        int child = getNombreOfChild(group).indexOf(itemToFind);

        return RecyclerViewExpandableItemManager.getPackedPositionForChild(group, child);
    }
}
