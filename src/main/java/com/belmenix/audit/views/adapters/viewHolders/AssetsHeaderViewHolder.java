/*
 * Holds the title text view of an asset header row. The view is found once in the constructor, and
 * each bind only sets the title text.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class AssetsHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTv;

    public AssetsHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView)itemView.findViewById(R.id.facilit_name_header);
    }

    public void bindViewHolder(String title) {
        this.mTitleTv.setText(title);

    }
}
