/*
 * Binds a list of status labels, each with an optional color, into rows built by StatusViewHolder.
 * The holder gets the full status and color lists as well as its own pair.
 */
package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.views.adapters.viewHolders.StatusViewHolder;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> mStatuses;
    private List<String> mStatusesColor;

    public StatusAdapter(List<String> statuses, List<String> statusesColor) {
        this.mStatuses = statuses;
        this.mStatusesColor = statusesColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_status, parent, false);

        return new StatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String status = mStatuses.get(position);
        // With a null or empty color list every row gets an empty color. Otherwise colors are read
        // by the same position as statuses, so that list must be at least as long as the status
        // list.
        String color = "";
        if (mStatusesColor != null && mStatusesColor.size() > 0) {
            color = mStatusesColor.get(position);
        }

        ((StatusViewHolder) holder).bindViewHolder(status, color, mStatuses, mStatusesColor);
    }

    @Override
    public int getItemCount() {
        // A null status list shows as zero rows rather than failing.
        return mStatuses != null ? mStatuses.size() : 0;
    }
}
