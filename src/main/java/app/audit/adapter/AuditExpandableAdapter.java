/*
 * Shows an audit's items as expandable groups, one per grouping name, each with a progress bar in
 * its header. Every group and child lookup goes through getChildrenInGroup, which rescans the
 * whole row list for rows whose grouping equals the name at that group position.
 * getFilteredChildrenInGroup narrows this to rows not at the audit's first status, and the two
 * sizes become the bar's max and progress. Row and header clicks are not handled here but posted
 * to the default EventBus. setAudit can swap the audit, and listeners and binders read whichever
 * audit is current when they run.
 */
package app.audit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import app.audit.tasks.AuditUtilsKt;
import app.audit.ui.holder.AuditItemViewHolder;
import app.audit.ui.holder.ProgressHeaderViewHolder;
import app.audit.ui.holder.listeners.AuditHeaderListener;
import app.audit.ui.holder.listeners.AuditItemClickListener;
import app.audit.ui.rows.AuditItemRow;
import app.events.AuditItemClickEvent;
import app.events.GroupHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for display audits' items
 */
public class AuditExpandableAdapter  extends AbstractExpandableItemAdapter {

    private static final String TAG = "MyExpandableItemAdapter";

    /**
     * All rows of every group; group membership is worked out from each row's grouping on every
     * call, not stored.
     */
    private final List<AuditItemRow> mAuditItemRecyclerItems;
    /**
     * Ordered group names, where a group's position is its index here; null makes the adapter
     * report zero groups.
     */
    private final ArrayList<String> mListOfGroup;


    /**
     * Posts the row and the click type; the selected flag is not passed on.
     */
    private final AuditItemClickListener mAuditItemViewHolderListener = new AuditItemClickListener() {
        @Override
        public void onAuditItemClickEvent(boolean selected, AuditItemRow item, AuditItemClickEvent.AuditItemClickType type) {
            EventBus.getDefault().post(new AuditItemClickEvent(item, type));
        }
    };
    private final AuditHeaderListener mAuditHeaderItemViewHolderListener =
            new AuditHeaderListener() {
                // mAudit is read at click time, so an audit set later through setAudit decides
                // whether the click is handled.
                @Override
                public boolean onGroupClick(String groupName) {
                    // completed audits ignore long clicks on group headers
                    if (mAudit.getState() != null && mAudit.getState().equals("complete"))
                        return false;

                    EventBus.getDefault().post(new GroupHolder(groupName));
                    return true;
                }
            };
    /**
     * Not final so setAudit can replace it; the header listener and the status filter read it each
     * time they run.
     */
    private RemoteAudit mAudit;

    public AuditExpandableAdapter(RemoteAudit audit,
                                  List<AuditItemRow> auditItemRecyclerItems,
                                  ArrayList<String> listOfGroup) {
        mAudit = audit;
        mAuditItemRecyclerItems = auditItemRecyclerItems;
        mListOfGroup = listOfGroup;
        // Ids here are positions: a group's id is its index and a child's id is its index within
        // its group, so an id follows the position and not the row.
        setHasStableIds(true);
    }

    public static RemoteAudit getAudit(AuditExpandableAdapter adapter) {
        return adapter.mAudit;
    }

    @Override
    public int getGroupCount() {
        return mListOfGroup != null ? mListOfGroup.size() : 0;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Each call rebuilds the group's list by scanning every row, so the cost grows with the
        // total row count.
        List<AuditItemRow> filteredChildren = getChildrenInGroup(groupPosition);
        return filteredChildren.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Each group gets a view type equal to its position, which lets the group holder methods
        // treat viewType as the group index when counting children.
        return groupPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_checklist_item_status_header, parent, false);
        // viewType is the group position here; the counts given are those at creation time, and
        // onBindGroupViewHolder sets the bar again.
        return new ProgressHeaderViewHolder(view, mAuditHeaderItemViewHolderListener,
                getChildrenInGroup(viewType).size(),
                getFilteredChildrenInGroup(viewType).size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent);
    }

    public AuditItemViewHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_checklist_item_status, parent, false);
        return new AuditItemViewHolder(view, mAuditItemViewHolderListener);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        ProgressHeaderViewHolder vh = (ProgressHeaderViewHolder) holder;
        String groupName = mListOfGroup.get(groupPosition);
        // viewType equals groupPosition, so both counts are for this group; for example, 8 rows of
        // which 3 are still at the first status give max 8 and progress 5.
        int allItem = getChildrenInGroup(viewType).size();
        int completedItem = getFilteredChildrenInGroup(viewType).size();
        vh.mGroupName = groupName;
        vh.mTextTv.setText(groupName);
        vh.mAnimateProgressBAr.setMax(allItem);
        vh.mAnimateProgressBAr.setProgress(completedItem);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition,
                                      int childPosition, int viewType) {
        bindChildViewHolder((AuditItemViewHolder) holder, groupPosition, childPosition);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        ProgressHeaderViewHolder vh = (ProgressHeaderViewHolder) holder;
        // Delegates to canExpandGroups, which returns true, so every expand or collapse is allowed
        // whatever the touch point or direction.
        return canExpandGroups();
    }

    public boolean canExpandGroups() {
        return true;
    }

    /**
     * Packs a row's place into one long, with the child index within its group in the upper 32
     * bits and the group index in the lower 32 bits. For group 2, child 5 this is 5 << 32 | 2 =
     * 21474836482. The mask joins the int group index without sign extension.
     */
    public long packItemPosition(AuditItemRow row) {

        // Get group name for the AuditItemRow
        String groupName = row.getAuditItem().getGrouping();
        int indexGroupPosition;
        indexGroupPosition = mListOfGroup.indexOf(groupName);
        List<AuditItemRow> filteredChildren = getChildrenInGroup(indexGroupPosition);
        long indexChildPosition;
        // Found by equals in the group's child list, whose order matches what getChildrenInGroup
        // gives when binding.
        indexChildPosition = filteredChildren.indexOf(row);
        indexChildPosition = (long) (indexChildPosition << 32
                | (indexGroupPosition & 0xffffffffL));

        return indexChildPosition;
    }

    // Items of the group whose status is not the audit's first status
    public final List<AuditItemRow> getFilteredChildrenInGroup(int groupPosition) {
        ArrayList<AuditItemRow> listAsset = new ArrayList<>();
        if (mListOfGroup != null) {
            for (int i = 0; i < mAuditItemRecyclerItems.size(); i++) {
                if (mAuditItemRecyclerItems.get(i).getAuditItem().getGrouping() != null &&
                        (mListOfGroup.get(groupPosition) != null &&
                                mAuditItemRecyclerItems.get(i).getAuditItem().getGrouping().
                                        equals(mListOfGroup.get(groupPosition)))) {

                    Context context = NMKApplication.getAppContext();
                    String status = mAuditItemRecyclerItems.get(i).getAuditItem().getStatus();
                    // The audit's statuses are split from a comma-separated string for each
                    // matching row. indexOf(status) != 0 keeps rows at any later status and also
                    // rows whose status is not in the list (index -1). With statuses "a,b,c", rows
                    // at "b", "c" or "x" count and rows at "a" do not.
                    ArrayList<String> statuses = AuditUtilsKt.splitCommaList(mAudit.getStatuses());
                    context.getResources();
                    if (statuses.indexOf(status) != 0) {
                        listAsset.add(mAuditItemRecyclerItems.get(i));
                    }
                }
            }
        }

        return listAsset;
    }

    /**
     * Rows keep their order from the full list, which fixes the child positions used by binding,
     * child ids and packItemPosition.
     */
    public final List<AuditItemRow> getChildrenInGroup(int groupPosition) {
        ArrayList<AuditItemRow> listAsset = new ArrayList<>();
        if (mListOfGroup != null) {
            for (int i = 0; i < mAuditItemRecyclerItems.size(); i++) {
                // A row with a null grouping belongs to no group, and a null group name at this
                // position gives an empty group.
                if (mAuditItemRecyclerItems.get(i).getAuditItem().getGrouping() != null &&
                        (mListOfGroup.get(groupPosition) != null &&
                                mAuditItemRecyclerItems.get(i).getAuditItem().getGrouping().
                                        equals(mListOfGroup.get(groupPosition)))) {
                    listAsset.add(mAuditItemRecyclerItems.get(i));
                }
            }
        }

        return listAsset;
    }

    public void bindChildViewHolder(AuditItemViewHolder holder,
                                    int groupPosition,
                                    int childPosition) {

        // childPosition indexes the freshly rebuilt group list, so it stays valid only while group
        // membership matches what getChildCount returned.
        AuditItemRow recyclerItem = getChildrenInGroup(groupPosition).get(childPosition);
        RemoteAuditItem auditItem = recyclerItem.getAuditItem();

        holder.bind(mAudit, auditItem, recyclerItem.isSelected(), recyclerItem);
    }

    /**
     * Later clicks and binds use the new audit, but the adapter does not refresh itself; visible
     * rows change only after a notify call.
     */
    public void setAudit(RemoteAudit audit) {
        mAudit = audit;
    }

}
