/*
 * Caches the header TextView of a checklist section. The row is set non-clickable so the header
 * does not take taps like an item row.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class ChecklistItemHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTextTv;

    public ChecklistItemHeaderViewHolder(View itemView) {
        super(itemView);
        itemView.setClickable(false);
        mTextTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_header_text_tv);
    }
}
