/*
 * Binds one line of header text into a non-clickable row of the checklist item list.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class TemplateItemHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView mTextTv;

    public TemplateItemHeaderViewHolder(final View itemView) {
        super(itemView);

        // The row is marked non-clickable, and no click handler is attached.
        itemView.setClickable(false);
        mTextTv = (TextView) itemView.findViewById(R.id.list_item_checklist_item_header_text_tv);
    }


    public void bindViewHolder(String text){

        mTextTv.setText(text);
    }
}
