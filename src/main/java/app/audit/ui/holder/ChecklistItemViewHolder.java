/*
 * Caches the name and requirement TextViews of one checklist item row for the RecyclerView. It
 * sets no listeners and binds no data; the adapter fills both views.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class ChecklistItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mNameTv;
    public TextView mRequirementTv;


    public ChecklistItemViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_name_tv);
        mRequirementTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_requirement_tv);
    }
}
