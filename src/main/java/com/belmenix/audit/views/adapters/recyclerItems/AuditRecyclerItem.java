/*
 * Holds one remote audit plus a selection flag for an audit list. Its view type is the AUDIT
 * ordinal, which is 1 because AUDIT comes second after HEADER in its enum.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.views.adapters.recyclerItems.types.AuditRecyclerItemType;

public class AuditRecyclerItem extends RecyclerItem {

    private RemoteAudit mAudit;
    /**
     * False until setSelected is called.
     */
    private boolean mIsSelected;

    public AuditRecyclerItem(RemoteAudit audit) {
        mAudit = audit;
    }

    @Override
    public int getViewType() {
        return AuditRecyclerItemType.AUDIT.ordinal();
    }

    public RemoteAudit getAudit() {
        return mAudit;
    }

    public void setAudit(RemoteAudit audit) {
        mAudit = audit;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
