/*
 * Renders one remote template item as a checklist row that reports the CHECKLIST_ITEM view type.
 * getView reuses a passed-in view when there is one; otherwise it inflates the row layout and
 * attaches a view holder as its tag. It then fills in the name and requirement text.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import android.view.LayoutInflater;
import android.view.View;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.views.adapters.recyclerItems.types.TemplateItemRecyclerItemType;
import com.belmenix.audit.views.adapters.viewHolders.TemplateItemViewHolder;

public class TemplateItemRecyclerItem extends RecyclerItem {

    private RemoteTemplateItem mChecklistItem;

    public TemplateItemRecyclerItem(RemoteTemplateItem item) {
        mChecklistItem = item;
    }

    @Override
    public int getViewType() {
        return TemplateItemRecyclerItemType.CHECKLIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;
        // Only a freshly inflated view gets a holder tag, so the cast below relies on any
        // convertView having been produced by this method earlier.
        if (view == null) {
            // Inflating with a null parent means no parent layout params are applied to the row.
            view = inflater.inflate(R.layout.list_item_checklist_item, null);
            view.setTag(new TemplateItemViewHolder(view));
        }

        TemplateItemViewHolder holder = (TemplateItemViewHolder) view.getTag();

        holder.mNameTv.setText(mChecklistItem.getName());
        holder.mRequirementTv.setText(mChecklistItem.getRequirement());

        return view;
    }
}
