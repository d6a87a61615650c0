/*
 * Shows one row per RemoteNotification from the list given at construction. Each TasksViewHolder
 * is bound with its notification and the shared ContentProviderClient, so every row works through
 * the same provider.
 */
package com.belmenix.audit.views.adapters;

import android.content.ContentProviderClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.views.adapters.viewHolders.TasksViewHolder;

import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RemoteNotification> mListOfNotification;
    /**
     * One provider instance is handed to every bound row; this adapter only passes it on.
     */
    ContentProviderClient mProvider;

    public TasksAdapter(List<RemoteNotification> listOfNotification, ContentProviderClient provider) {
        mListOfNotification = listOfNotification;
        mProvider = provider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.item_tasks, parent, false);

        return new TasksViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TasksViewHolder) holder).bindViewHolder(mListOfNotification.get(position), mProvider);
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must be non-null. Changes to it show only after the
        // owner notifies the adapter.
        return mListOfNotification.size();
    }
}
