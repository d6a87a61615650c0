/*
 * Renders one template item as a list row showing its name and requirement, with view type 1, the
 * ordinal of ChecklistRowType.CHECKLIST_ITEM.
 */
package app.audit.ui.rows;

import android.view.LayoutInflater;
import android.view.View;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import app.audit.ui.holder.ChecklistItemViewHolder;
import app.audit.ui.rows.type.ChecklistRowType;

public class ChecklistItemRow
        extends ListRow {

    private final RemoteTemplateItem mChecklistItem;

    public ChecklistItemRow(RemoteTemplateItem item) {
        mChecklistItem = item;
    }

    @Override
    public View inflateView(LayoutInflater inflater, View convertView) {
        ChecklistItemViewHolder holder;
        // A new view is inflated, and its holder cached in the tag, only when no recycled view is
        // given. A recycled view must come from this same layout, because its tag is cast to the
        // checklist holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_checklist_item, null);
            holder = new ChecklistItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChecklistItemViewHolder) convertView.getTag();
        }

        holder.mNameTv.setText(mChecklistItem.getName());
        holder.mRequirementTv.setText(mChecklistItem.getRequirement());
        return convertView;
    }

    @Override
    public int getViewType() {
        return ChecklistRowType.CHECKLIST_ITEM.ordinal();
    }

}
