/*
 * Binds one expandable group row of an advrecyclerview list: a header text, a facilities text, an
 * animated progress bar and an expand arrow. The adapter library pushes expand state through
 * setExpandStateFlags, which sets the expanded field and the arrow. A tap on the progress
 * container then sends that state and selectedIndex to the ActivityClickListener as a
 * REGISTER_CLICK with no item.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.views.ProgressBarWithListner;

import com.belmenix.audit.views.listeners.ProgressListner;
import app.audit.ui.holder.listeners.ActivityClickListener;
import app.events.ActivityListItem;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class AuditItemViewHolder2 extends AbstractExpandableItemViewHolder {
    public TextView mTextTv;
    public TextView mfaciliitesTv;

    public boolean expanded;
    private final ImageView mExpandArrow;
    public ProgressBarWithListner mAnimateProgressBAr;
    private final RelativeLayout mLayoutContainer;
    private final ActivityClickListener mAuditItemViewHolderListener;
    public String mGroupName = "";
    /**
     * Public and never changed here, so each click sends 0 unless it is assigned from outside.
     */
    public int selectedIndex = 0;


    public AuditItemViewHolder2(View itemView, ActivityClickListener auditItemViewHolderListener, int max, int progress) {
        super(itemView);
        mAuditItemViewHolderListener = auditItemViewHolderListener;
        mExpandArrow = (ImageView) itemView.findViewById(R.id.expand_arrow);

        mAnimateProgressBAr =  itemView.findViewById(R.id.animate_progress_bar);
        mTextTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_status_header_text_tv);
        mfaciliitesTv = (TextView) itemView.findViewById(R.id.list_item_facilites_tv);
        mLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_container_progress);
        // Max is set before the first progress value. The listener hides the bar once progress
        // equals max: max 10 with progress 10 gives GONE, progress 4 gives VISIBLE.
        mAnimateProgressBAr.setMax(max);
       mAnimateProgressBAr.setMl(new ProgressListner(){
            @Override
            public void callback(int progress, int max) {
                if (progress == max) {
                    mAnimateProgressBAr.setVisibility(View.GONE);
                } else {
                    mAnimateProgressBAr.setVisibility(View.VISIBLE);
                }
            }
        });
        mAnimateProgressBAr.setProgress(progress);

        // The lambda reads expanded and selectedIndex at tap time, so it reports the state from
        // the latest setExpandStateFlags call.
        mLayoutContainer.setOnClickListener(view -> mAuditItemViewHolderListener.onActivityClick(expanded, selectedIndex, null, ActivityListItem.ActivityActionType.REGISTER_CLICK));
    }



    @Override
    public void setExpandStateFlags(int level) {
        super.setExpandStateFlags(level);
        // flag 4 marks the group as expanded
        expanded = (level & 4) != 0;
        // The arrow is reset on every flag change, so a recycled holder picks up the new group's
        // state.
        mExpandArrow.setImageResource(expanded ? R.drawable.ic_expand_arrow_down : R.drawable.ic_expand_arrow_up);
    }
}
