/*
 * Wraps one remote audit item as a list row with a selection flag, which stays false until
 * setSelected is called; its view type is the constant 0.
 */
package app.audit.ui.rows;

import com.belmenix.audit.models.remote.RemoteAuditItem;

public class AuditItemRow
        extends ListRow {

    private RemoteAuditItem mAuditItem;
    private boolean mIsSelected;

    public AuditItemRow(RemoteAuditItem audit) {
        mAuditItem = audit;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    public RemoteAuditItem getAuditItem(){
        return mAuditItem;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

}
