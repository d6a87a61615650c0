/*
 * Binds one audit record to a RecyclerView row. bind hides the row unless the audit is readable
 * and neither deleted nor archived. For a visible row it sets the title, a background that marks
 * selection, and a status line built from the date and state. Clicks and long clicks pass the
 * holder's adapter position to the listener given to the constructor, cast to AuditActionHandler,
 * so that listener must implement both types.
 */
package app.audit.ui.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;

import app.support.AppUtils;
import app.events.AuditClickEvent;
import app.audit.adapter.AuditActionHandler;
import app.audit.ui.holder.listeners.AuditActionListener;

public class AuditViewHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private final LinearLayout mLinearLayout;
    private final TextView mTitleTv;
    private final TextView mDescriptionTv;

    /**
     * Sends a CLICK event for this row's position; an ArrayIndexOutOfBoundsException raised during
     * handling is caught and printed instead of propagating.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ((AuditActionHandler) mAuditActionBtnClickListener).handleAuditClick(getAdapterPosition(), AuditClickEvent.AuditClickType.CLICK);
            } catch (ArrayIndexOutOfBoundsException e1) {
                e1.printStackTrace();
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ((AuditActionHandler) mAuditActionBtnClickListener).handleAuditClick(getAdapterPosition(), AuditClickEvent.AuditClickType.LONG_CLICK);
            // Returning true consumes the long press, so the plain click listener does not also
            // fire for it.
            return true;
        }
    };

    private final AuditActionListener mAuditActionBtnClickListener;

    public AuditViewHolder(View view, AuditActionListener auditActionBtnClickListener) {
        super(view);
        this.mAuditActionBtnClickListener = auditActionBtnClickListener;
        mView = view;
        mLinearLayout = (LinearLayout) mView.findViewById(R.id.list_item_audit_ll);
        mTitleTv = (TextView) mView.findViewById(R.id.list_item_audit_title_tv);
        mDescriptionTv = (TextView) mView.findViewById(R.id.list_item_audit_description_tv);
    }

    public void bind(RemoteAudit audit, boolean isSelected) {
        Resources resources = NMKApplication.getAppContext().getResources();
        // An archived flag of null counts as not archived. Holders are recycled, so a row hidden
        // by an earlier bind is made visible again here.
        if (!audit.getIsDeleted() && (audit.getArchived() == null || audit.getArchived() != true) && audit.getAuth().canRead()) {
            mView.setVisibility(View.VISIBLE); //reset visibility
            mTitleTv.setText(audit.getTitle());
            // Both branches set the background, so a gray colour from a previous selected bind
            // never carries over to an unselected row.
            if (isSelected) {
                mLinearLayout.setBackgroundColor(resources.getColor(R.color.light_gray));
            } else {
                mLinearLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_audit));
            }
            mView.setClickable(true);
            mView.setOnClickListener(mOnClickListener);
            mView.setOnLongClickListener(mOnLongClickListener);
            String auditState = "";
            // Without a date, the status is only the ongoing or done string, and a null state
            // counts as ongoing.
            if (audit.getDate() == null || audit.getDate().isEmpty()) {
                if (audit.getState() == null || !audit.getState().equals("complete")) {
                    auditState += resources.getString(R.string.ongoing);
                } else {
                    auditState += resources.getString(R.string.done);
                }
            } else {
                auditState = audit.getDate();
                // With a date, a null state leaves just the date. A date X with state "complete"
                // gives "X - " followed by the done string.
                if (audit.getState() != null) {
                    auditState = AppUtils.concatStrings(auditState, " - ");
                    if (!audit.getState().equals("complete")) {
                        auditState += resources.getString(R.string.ongoing);
                    } else {
                        auditState += resources.getString(R.string.done);
                    }
                }
            }
            mDescriptionTv.setText(auditState);
        } else {
            mView.setVisibility(View.GONE);
        }
    }
}
