/*
 * Binds one audit item row: name, requirement, a status icon and a selection background. Taps and
 * long taps go to a listener along with the recycler item stored by the last bind. The icon comes
 * from the item's explicit status colour when it has one. Otherwise the item's status is matched
 * against a decoded status list: the audit's list by default, or the item's own text-list statuses
 * when the item carries both a text-list colour and a text-list status.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.events.AuditItemClickedEvent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.utils.ehsq.NMKUtil;
import com.belmenix.audit.views.adapters.recyclerItems.AuditItemRecyclerItem;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditItemViewHolderListener;

public class AuditItemStatusViewHolder extends AbstractExpandableItemViewHolder {

    public TextView mNameTv;
    public TextView mDescriptionTv;
    public ImageView mStatusIv;
    private RelativeLayout mRelativeLayout;
    /**
     * Recycler item from the latest bind; both click handlers pass it to the listener.
     */
    AuditItemRecyclerItem itemSelected;
    private AuditItemViewHolderListener mAuditItemViewHolderListener;
    /**
     * True when the item has both a non-empty text-list colour and a non-empty text-list status;
     * it is recomputed on every bind.
     */
    private boolean mCustomStatus = false;

    public AuditItemStatusViewHolder(View view, AuditItemViewHolderListener auditItemViewHolderListener) {
        super(view);
        mAuditItemViewHolderListener = auditItemViewHolderListener;

        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_item_checklist_item_status_rl);
        mNameTv = (TextView) view
                .findViewById(R.id.list_item_checklist_item_status_name_tv);
        mDescriptionTv = (TextView) view
                .findViewById(R.id.list_item_checklist_item_status_description_tv);
        mStatusIv = (ImageView) view
                .findViewById(R.id.list_item_checklist_item_status_iv);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuditItemViewHolderListener.onClick(itemSelected, AuditItemClickedEvent.AuditItemActionType.CLICK);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAuditItemViewHolderListener.onClick(itemSelected, AuditItemClickedEvent.AuditItemActionType.LONG_CLICK);
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });
    }

    public void bindViewHolder(RemoteAudit audit, RemoteAuditItem item, boolean isSelected, AuditItemRecyclerItem feachedItem) {
        Resources resources = NMKApplication.getContext().getResources();
        Drawable statusDrawable;


        String mTextList = item.getTextListColor();
        // Each field is checked for null before equals, so a missing text-list field yields false
        // instead of a call on null.
        mCustomStatus = mTextList != null && item.getTextListStatus() != null && !item.getTextListColor().equals("") && !item.getTextListStatus().equals("");

        if (!mCustomStatus) {
            // An explicit, non-empty status colour takes priority over status matching in both
            // branches.
            if (item.getmStatusColor() != null && !item.getmStatusColor().equals("")) {
                statusDrawable = resources.getDrawable(NMKUtil.getDrawableForColor(NMKApplication.getContext(),
                        item.getmStatusColor()));
            } else {
                // Default path: the item's status is looked up in the statuses decoded from the
                // audit to pick the drawable.
                statusDrawable = resources.getDrawable(NMKUtil.getDrawableForStatus(NMKApplication.getContext(), item.getStatus(),
                        NMKUtil.decodeStatuses(audit.getStatuses())));
            }
        } else {
            if (item.getmStatusColor() != null && !item.getmStatusColor().equals("")) {
                statusDrawable = resources.getDrawable(NMKUtil.getDrawableForColor(NMKApplication.getContext(),
                        item.getmStatusColor()));
            } else {
                // Custom path: the status is matched against the item's own decoded text-list
                // statuses to get a colour, and that colour then picks the drawable.
                String mcolor = NMKUtil.getColorForStatus(NMKApplication.getContext(), item.getStatus(), NMKUtil.decodeStatuses(item.getTextListStatus()));
                statusDrawable = resources.getDrawable(NMKUtil.getDrawableForColor(NMKApplication.getContext(), mcolor));
            }
        }

        // Stored here so the click handlers set up in the constructor report the item of the
        // current bind, not an earlier one.
        itemSelected = feachedItem;
        mNameTv.setText(item
                .getName());
        mDescriptionTv.setText(item.getRequirement());

        // Measures the text just set, so an item with empty requirement text hides the description
        // line instead of leaving a blank gap.
        if (mDescriptionTv.length() > 0) {
            mDescriptionTv.setVisibility(View.VISIBLE);
        } else {
            mDescriptionTv.setVisibility(View.GONE);
        }

        mStatusIv.setImageDrawable(statusDrawable);

        // Selected rows get a flat highlight colour. Other rows get the selector drawable, which
        // replaces any highlight left from an earlier bind of this reused holder.
        if (isSelected) {
            mRelativeLayout.setBackgroundColor(resources.getColor(R.color.audit_item_selection));
        } else {
            mRelativeLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_audit_item));
        }
    }

}
