/*
 * Drives an expandable group header that shows a group name, an expand arrow and a progress bar.
 * The constructor sets the bar's max and start value, installs a progress listener, and makes a
 * long click on the container forward the stored group name. bindViewHolder refreshes the name,
 * max and progress when the holder is reused. setExpandStateFlags swaps the arrow drawable each
 * time the expandable adapter reports new flags.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.belmenix.audit.R;
import com.belmenix.audit.views.ProgressBarWithListner;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditHeaderItemViewHolderListener;
import com.belmenix.audit.views.listeners.ProgressListner;

public class AuditItemStatusHeaderViewHolder extends AbstractExpandableItemViewHolder {

    private ImageView mExpandArrow;
    public TextView mTextTv;
    public ProgressBarWithListner mAnimateProgressBAr;
    private RelativeLayout mLayoutContainer;
    private AuditHeaderItemViewHolderListener mAuditItemViewHolderListener;
    /**
     * Name from the latest bind, read by the long-click handler; it keeps its initial default
     * until the first bind.
     */
    String mGroupName = "";


    public AuditItemStatusHeaderViewHolder(View itemView, AuditHeaderItemViewHolderListener auditItemViewHolderListener,
                                           int max,
                                           int startprogress) {
        super(itemView);
        mAuditItemViewHolderListener = auditItemViewHolderListener;

        mExpandArrow = (ImageView) itemView.findViewById(R.id.expand_arrow);
        mAnimateProgressBAr = (ProgressBarWithListner) itemView.findViewById(R.id.animate_progress_bar);
        mTextTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_status_header_text_tv);
        mLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_container_progress);


        mAnimateProgressBAr.setMax(max);
        // Example: with max 10, a reported progress of 10 hides the bar, while 7 shows it again,
        // so a finished group shows no bar.
        mAnimateProgressBAr.setMl(new ProgressListner() {
            @Override
            public void callback(int progress, int max) {
                if (progress == max) {
                    mAnimateProgressBAr.setVisibility(View.GONE);
                } else {
                    mAnimateProgressBAr.setVisibility(View.VISIBLE);

                }
            }
        });
        mAnimateProgressBAr.setProgress(startprogress);


        // The lambda returns whatever the listener returns, and that result decides whether the
        // long click is consumed.
        mLayoutContainer.setOnLongClickListener(view -> mAuditItemViewHolderListener.onLongClick(mGroupName));


    }

    /**
     * Resets max before progress, so the new progress is measured against this group's max rather
     * than the previous one.
     */
    public void bindViewHolder(String groupName, int max, int startprogress) {
        mGroupName = groupName;
        mTextTv.setText(groupName);
        mAnimateProgressBAr.setMax(max);
        mAnimateProgressBAr.setProgress(startprogress);
    }


    @Override
    public void setExpandStateFlags(int flags) {
        // Calling super first lets the base holder record the flags before the arrow is updated.
        super.setExpandStateFlags(flags);

        boolean isExpanded;

        // bit 4 marks the group as expanded
        isExpanded = (flags & 4) != 0;

        int drawbleReSource;

        // Example: flags 5 has bit 4 set, so the down arrow shows; flags 1 lacks it, so the up
        // arrow shows.
        if (isExpanded) {
            drawbleReSource = R.drawable.ic_expand_arrow_down;
        } else {
            drawbleReSource = R.drawable.ic_expand_arrow_up;
        }

        mExpandArrow.setImageResource(drawbleReSource);

    }
}
