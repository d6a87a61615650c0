/*
 * Lists templates under sticky category headers and shows each template's download state. Clicks
 * on a row's action button are posted to the EventBus as a TemplateClickedEvent carrying the
 * template. setDownloadSet supplies the ids of templates being downloaded and rebinds every row.
 * Headers are grouped by category ordinal, so the item list should keep the items of one category
 * together.
 */
package com.belmenix.audit.views.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.events.TemplateClickedEvent;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.views.adapters.recyclerItems.TemplateRecyclerItem;
import com.belmenix.audit.views.adapters.viewHolders.TemplateHeaderViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.TemplateViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.listeners.TemplateViewHolderListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private List<TemplateRecyclerItem> mTemplateItems;
    /**
     * Holds the ids of templates whose download is in progress.
     */
    private Set<Long> mDownloadSet;

    public TemplateAdapter(List<TemplateRecyclerItem> templateItems) {
        mTemplateItems = templateItems;
        // Starts empty so that contains works before setDownloadSet is first called.
        mDownloadSet = Collections.emptySet();
        setHasStableIds(true);
    }

    public void setDownloadSet(Set<Long> downloadSet) {
        mDownloadSet = downloadSet;
        // Rebinds all rows so each one recomputes its DOWNLOADING or IDLE state from the new set.
        notifyItemRangeChanged(0, mTemplateItems.size());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_template, parent, false);

        return new TemplateViewHolder(v, mTemplateActionBtnClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TemplateRecyclerItem templateRecyclerItem = mTemplateItems.get(position);
        RemoteTemplate remoteTemplate = templateRecyclerItem.getTemplate();

        // determine download state
        final boolean template_downloaded = remoteTemplate.getItems() != null;
        // A template counts as downloaded once its items are non-null, and then it never shows
        // DOWNLOADING. For example, id 7 with null items and the set {7} gives DOWNLOADING; once
        // its items load it gives IDLE, even if 7 is still in the set.
        final boolean isDownloading = !template_downloaded && mDownloadSet.contains(remoteTemplate.getId());
        final TemplateViewHolder.TemplateDownloadState downloadState = isDownloading ?
                TemplateViewHolder.TemplateDownloadState.DOWNLOADING :
                TemplateViewHolder.TemplateDownloadState.IDLE;
        // This adapter always binds rows with the delete button hidden.
        boolean showDeleteButton = false;
        ((TemplateViewHolder) holder).bindViewHolder(remoteTemplate, downloadState, showDeleteButton);
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are template ids, so they must be unique across the list.
        return mTemplateItems.get(position).getTemplate().getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item, but onCreateViewHolder builds a TemplateViewHolder
        // whatever the type.
        return mTemplateItems.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mTemplateItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same category share a header id and therefore one header; a
        // category that reappears later gets a second header.
        return mTemplateItems.get(position).getCategory().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_template_header, parent, false);
        return new TemplateHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header text is resolved through the application context rather than the parent view's
        // context.
        Resources res = NMKApplication.getContext().getResources();
        TemplateRecyclerItem item = mTemplateItems.get(position);
        String headerTitle = getHeaderTitle(res, item.getCategory());
        TemplateHeaderViewHolder vh = (TemplateHeaderViewHolder) holder;
        vh.bindViewHolder(headerTitle);
    }

    /**
     * Item click listener
     */
    private TemplateViewHolderListener mTemplateActionBtnClickListener = new TemplateViewHolderListener() {
        @Override
        public void onClick(int position, TemplateClickedEvent.TemplateActionBtnType actionType) {
            // The holder reports its position, which indexes the current item list at click time.
            RemoteTemplate remoteTemplate = mTemplateItems.get(position).getTemplate();
            EventBus.getDefault().post(new TemplateClickedEvent(remoteTemplate, actionType));
        }
    };

    /**
     * Maps each category to its string resource.
     */
    private static String getHeaderTitle(Resources res, TemplateRecyclerItem.Category category) {
        switch (category) {
            case COMPANY_TEMPLATES:
                return res.getString(R.string.company_templates);

            case DOWNLOADED_TEMPLATES:
                return res.getString(R.string.downloaded_templates);

            case PURCHASED_TEMPLATES:
                return res.getString(R.string.purchased_templates);

            case PUBLIC_TEMPLATES:
                return res.getString(R.string.public_templates);
        }

        // Reached only for a category with no case above; a null category fails earlier with a
        // NullPointerException from the switch.
        throw new IllegalStateException();
    }

}
