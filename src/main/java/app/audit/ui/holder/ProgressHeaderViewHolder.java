/*
 * Holds a group header in an expandable list: a progress bar, a text view and an arrow that
 * follows the group's expanded state. The bar's maximum and starting progress are fixed at
 * construction. A progress callback hides the bar once the reported value reaches the total. Long
 * presses on the container go to the listener with mGroupName, which callers must set because it
 * starts empty.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.views.ProgressBarWithListner;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.belmenix.audit.views.listeners.ProgressListner;
import app.audit.ui.holder.listeners.AuditHeaderListener;

/**
 * ViewHolder for header items in a group.
 */
public class ProgressHeaderViewHolder
        extends AbstractExpandableItemViewHolder {

    public String mGroupName= "";
    public ProgressBarWithListner mAnimateProgressBAr;
    public TextView mTextTv;
    private final ImageView mExpandArrow;
    private final RelativeLayout mLayoutContainer;
    private final AuditHeaderListener mAuditItemViewHolderListener;

    public ProgressHeaderViewHolder(View itemView, AuditHeaderListener clickListener, int total, int progress) {
        super(itemView);
        mAuditItemViewHolderListener = clickListener;

        mExpandArrow = (ImageView) itemView.findViewById(R.id.expand_arrow);
        mAnimateProgressBAr = (ProgressBarWithListner) itemView.findViewById(R.id.animate_progress_bar);
        mTextTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_status_header_text_tv);
        mLayoutContainer= itemView.findViewById(R.id.layout_container_progress);
        mAnimateProgressBAr.setMax(total);
        // The callback is installed before setProgress is called. With a total of 10, a reported
        // value of 10 hides the bar and 7 shows it.
        mAnimateProgressBAr.setMl(new ProgressListner() {
            @Override
            public void callback(int vl, int total) {
                if(vl == total) {
                    mAnimateProgressBAr.setVisibility(View.GONE);
                } else {
                    mAnimateProgressBAr.setVisibility(View.VISIBLE);
                }
            }
        });
        mAnimateProgressBAr.setProgress(progress);
        mLayoutContainer.setOnLongClickListener(this::onGroupLongClick);
    }

    /**
     * Returns the listener's answer, so the listener decides whether the long press is consumed.
     */
    public boolean onGroupLongClick(View v) {
        boolean returnboolean= mAuditItemViewHolderListener.onGroupClick(mGroupName);
        return returnboolean;
    }
    @Override
    public void setExpandStateFlags(int expanded) {
        super.setExpandStateFlags(expanded);

        // super runs first to keep the base class's state. Bit 4 of the flags then picks the
        // arrow: set gives the down arrow, clear gives the up arrow.
        boolean isExpanded = (expanded & 4) != 0;
        mExpandArrow.setImageResource(isExpanded
                ? R.drawable.ic_expand_arrow_down
                : R.drawable.ic_expand_arrow_up);
    }

}
