/*
 * Shows registers as expandable groups, each with its activities as child rows, all read from the
 * list passed to the constructor. Group rows use the register header layout and are filled by
 * bindHeader. Child rows use the activity layout and are filled by bindItem, which finds the
 * activity by group and child position. Clicks from either kind of holder go to a listener that
 * wraps the completed flag, position, activity and action type in an ActivityListItem and posts it
 * on the default EventBus. The register list is kept by reference, not copied, so its current
 * contents drive every count and bind.
 */
package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.audit.ui.holder.ActivityViewHolder;
import app.audit.ui.holder.AuditItemViewHolder2;
import app.audit.ui.holder.listeners.ActivityClickListener;
import app.events.ActivityListItem;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteRegister;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Expandable adapter showing registers as groups and their activities as children.
 */
public  class RegisterExpandableAdapter extends AbstractExpandableItemAdapter {

    private final static String TAG = "RegisterExpandableItemAdapter";
    private final List<RemoteRegister> remoteRegisters;

    /**
     * Listener given to each child holder; it turns a click into an ActivityListItem event on the
     * default EventBus instead of calling back into the adapter.
     */
    private final ActivityClickListener mAuditItemViewHolderListener = new ActivityClickListener() {
        @Override
        public void onActivityClick(boolean completed, int adapterPosition, RemoteActivity activity, ActivityListItem.ActivityActionType typeAction) {
            EventBus.getDefault().post(
                    new ActivityListItem(completed,adapterPosition,activity,typeAction)

            );
        }
    };
    /**
     * Listener for group headers; it posts the same ActivityListItem event type as the child
     * listener, so subscribers cannot tell the two sources apart by event type.
     */
    private final ActivityClickListener mAuditHeaderItemViewHolderListener = new ActivityClickListener() {
        @Override
        public void onActivityClick(boolean completed, int adapterPosition, RemoteActivity activity, ActivityListItem.ActivityActionType typeAction) {
            EventBus.getDefault().post( new ActivityListItem(completed, adapterPosition,activity,typeAction));

        }
    };


    public RegisterExpandableAdapter(List<RemoteRegister> remoteRegisters) {
        this.remoteRegisters = remoteRegisters;


        // With stable ids, RecyclerView matches rows across updates by the values from getGroupId
        // and getChildId.
        setHasStableIds(true);


    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // Every child shares one view type, so onCreateChildViewHolder builds all children from
        // the same layout.
        return 0;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        // The cast holds because onCreateGroupViewHolder only returns AuditItemViewHolder2
        // instances.
        bindHeader((AuditItemViewHolder2) holder, groupPosition);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // The cast holds because onCreateChildViewHolder only returns ActivityViewHolder
        // instances.
        bindItem((ActivityViewHolder) holder, groupPosition, childPosition);
    }

    /**
     * Groups can always be expanded or collapsed.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int  y, boolean expand) {
        final AuditItemViewHolder2 auditHeaderItemViewHolder = (AuditItemViewHolder2) holder;
        // The answer comes from isChildSelectable, which returns true, so the holder, the touch
        // coordinates and the direction do not change it.
        return isChildSelectable();
    }


    @Override
    public int getGroupCount() {
        // A null register list counts as zero groups instead of failing.
        return remoteRegisters != null ? remoteRegisters.size() : 0;
    }

    @Override
    public int getChildCount(int groupPosition) {

        // A register whose activity list is null shows no children; groupPosition must be a valid
        // register index.
        return remoteRegisters.get(groupPosition).getActivities() != null ? remoteRegisters.get(groupPosition).getActivities().size() : 0;

    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position itself; for example, the third register gets id 2.
        return groupPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // The group view type equals the group position, and onCreateGroupViewHolder ignores it
        // and always builds a header holder.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position within its group, so the first activity of every group gets
        // id 0.
        return childPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent);

    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent);
    }

    public void bindHeader(AuditItemViewHolder2 holder, int position) {

        // The position is used directly as an index, so it must lie within the register list.
        final RemoteRegister ra = remoteRegisters.get(position);

        holder.selectedIndex = position;
        holder.mTextTv.setText(ra.getName());

        String facilitiesName = ra.getFacilitiesName();
        // A null facilities name leaves the text view unchanged, so a recycled holder keeps the
        // text it showed before.
        if (facilitiesName != null) {
            holder.mfaciliitesTv.setText(facilitiesName);
        }

        // Max and progress are both reset to zero on every bind, so the bar shows no progress for
        // any register.
        holder.mAnimateProgressBAr.setMax(0);
        holder.mAnimateProgressBAr.setProgress(0);

    }

    public void bindItem(ActivityViewHolder holder, int position, int itemSelected) {
        // Both bounds checks turn an out-of-range group or child into a no-op instead of an
        // exception.
        if (position < remoteRegisters.size()) {
            if (itemSelected < remoteRegisters.get(position).getActivities().size()) {
                final RemoteActivity remoteActivity = remoteRegisters.get(position).getActivities().get(itemSelected);
                holder.remoteActivity = remoteActivity;
                holder.itemSelected = itemSelected;
                holder.mNameTv.setText(remoteActivity.getName());
                holder.mDescriptionTv.setText(remoteActivity.getTitle_or_legislation_info_title());
                // The document icon shows only when the activity has legislation info whose
                // extension is exactly lowercase "pdf"; in every other case GONE removes the icon
                // from the layout.
                holder.documentExtenstionImage.setVisibility(remoteActivity.getLegislationInfo()!= null && "pdf".equals(remoteActivity.getLegislationInfo().getExtention())? View.VISIBLE: View.GONE);
            }

        }
    }

    /**
     * onCheckCanExpandOrCollapseGroup returns this value, so expansion is never blocked.
     */
    public boolean isChildSelectable() {
        return true;
    }

    public AuditItemViewHolder2 createHeaderViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while the
        // parent's layout params still apply.
        final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_register_header, parent, false);
        return new AuditItemViewHolder2(viewItem, mAuditHeaderItemViewHolderListener,0,0);
    }

    public ActivityViewHolder createItemViewHolder(ViewGroup parent) {
        final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_activity, parent, false);
        // Child holders get the item listener, so their clicks post ActivityListItem events.
        return new ActivityViewHolder(viewItem, mAuditItemViewHolderListener);
    }
}
