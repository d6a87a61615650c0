/*
 * Binds one audit row with a title, a date-and-state description and a selection background. Taps
 * and long taps are reported to a listener as the holder's adapter position plus an action type.
 * Rows whose audit is null, deleted, archived or not readable are hidden instead of filled. The
 * click listeners are attached during bind, and only for visible rows.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.events.AuditClickedEvent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.views.adapters.viewHolders.listeners.AuditViewHolderListener;

public class AuditViewHolder extends RecyclerView.ViewHolder {
    private View mView;
    private AuditViewHolderListener mAuditActionBtnClickListener;

    private TextView mTitleTv;
    private TextView mDescriptionTv;
    private LinearLayout mLinearLayout;

    /**
     * Passes the adapter position at tap time. An ArrayIndexOutOfBoundsException thrown from the
     * listener is printed and swallowed, so the tap does not propagate it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mAuditActionBtnClickListener.onClick(getAdapterPosition(),
                        AuditClickedEvent.AuditActionType.CLICK);

            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    };


    // OnLongClickListener
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Exceptions are not caught here as they are in the tap handler; returning true
            // consumes the long click.
            mAuditActionBtnClickListener.onClick(getAdapterPosition(),
                    AuditClickedEvent.AuditActionType.LONG_CLICK);
            return true;
        }
    };


    public AuditViewHolder(View itemView,
                           AuditViewHolderListener auditActionBtnClickListener) {
        super(itemView);

        mAuditActionBtnClickListener = auditActionBtnClickListener;
        mView = itemView;
        mLinearLayout = (LinearLayout) mView.findViewById(R.id.list_item_audit_ll);
        mTitleTv = (TextView) mView.findViewById(R.id.list_item_audit_title_tv);
        mDescriptionTv = (TextView) mView.findViewById(R.id.list_item_audit_description_tv);
    }

    public void bindViewHolder(RemoteAudit auditmodel, boolean isSelected) {
        Resources resources = NMKApplication.getContext().getResources();
        // The null check comes first, so the later getters run only on a present audit. An
        // archived flag counts only when it is non-null and true.
        if (auditmodel == null || auditmodel.getIsDeleted() || (auditmodel.getArchived() != null &&
                auditmodel.getArchived()) || !auditmodel.getAuth().canRead()) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
            mTitleTv.setText(auditmodel.getTitle());
            String textdescription;

            // Visible rows reset the background on every bind, so a reused holder does not keep a
            // stale highlight.
            if (isSelected) {
                mLinearLayout.setBackgroundColor(resources.getColor(R.color.light_gray));
            } else {
                mLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_audit));
            }

            mView.setClickable(true);
            mView.setOnClickListener(mOnClickListener);
            mView.setOnLongClickListener(mOnLongClickListener);

            // Example: date D with state "complete" gives "D - " plus the done string; any other
            // non-null state gives the ongoing string; a null state leaves just D.
            if (auditmodel.getDate() != null && !auditmodel.getDate().isEmpty()) {
                textdescription = auditmodel.getDate();
                if (auditmodel.getState() != null) {
                    textdescription = textdescription + " - ";
                    if (auditmodel.getState().equals("complete")) {
                        textdescription = textdescription + resources.getString(R.string.done);
                    } else {
                        textdescription = textdescription + resources.getString(R.string.ongoing);
                    }
                }
            } else {
                // Without a date only the state word is shown, and a null or non-complete state
                // reads as ongoing.
                textdescription = "";
                if (auditmodel.getState() != null && auditmodel.getState().equals("complete")) {
                    textdescription = textdescription + resources.getString(R.string.done);
                } else {
                    textdescription = textdescription + resources.getString(R.string.ongoing);
                }
            }

            mDescriptionTv.setText(textdescription);
        }
    }

}
