/*
 * Holds the title of an audit header row. The row is made non-clickable once in the constructor,
 * and each bind only sets the title text.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class AuditHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTv;

    public AuditHeaderViewHolder(View itemView) {
        super(itemView);

        itemView.setClickable(false);
        mTitleTv = (TextView) itemView.findViewById(R.id.list_item_audit_header_title_tv);
    }

    public void bindViewHolder(String title) {
        mTitleTv.setText(title);
    }
}
