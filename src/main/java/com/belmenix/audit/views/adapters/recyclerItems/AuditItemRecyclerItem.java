/*
 * Wraps one remote audit item for a list, together with a selection flag that starts false and
 * changes only through setSelected.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import com.belmenix.audit.models.remote.RemoteAuditItem;

public class AuditItemRecyclerItem extends RecyclerItem {

    private boolean mIsSelected;

    private RemoteAuditItem mAuditItem;

    public AuditItemRecyclerItem(RemoteAuditItem item) {
        mAuditItem = item;
    }

    public RemoteAuditItem getAuditItem() {
        return mAuditItem;
    }

    public void setAuditItem(RemoteAuditItem item) {
        mAuditItem = item;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    @Override
    public int getViewType() {
        // Always reports view type 0, whatever item is wrapped.
        return 0;
    }
}
