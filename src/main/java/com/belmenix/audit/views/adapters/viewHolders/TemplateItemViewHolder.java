/*
 * Shows one template item as two text lines, its name and its requirement, both read from the
 * RemoteTemplateItem on each bind.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

public class TemplateItemViewHolder extends RecyclerView.ViewHolder {

    public TextView mNameTv;
    public TextView mRequirementTv;

    public TemplateItemViewHolder(final View itemView) {
        super(itemView);

        mNameTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_name_tv);
        mRequirementTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_requirement_tv);
    }


    /**
     * Both fields are overwritten on every bind, so a recycled row keeps nothing from an earlier
     * item.
     */
    public void bindViewHolder(RemoteTemplateItem item){

        mNameTv.setText(item.getName());
        mRequirementTv.setText(item.getRequirement());
    }
}
