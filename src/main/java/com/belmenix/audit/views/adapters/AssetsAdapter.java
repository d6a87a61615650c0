/*
 * Shows RemoteAsset entries in a RecyclerView, one item_assets row per asset, each filled by an
 * AssetsViewHolder. The adapter keeps the caller's list object, so a caller that changes that list
 * calls refresh to rebind every row.
 */
package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.views.adapters.viewHolders.AssetsViewHolder;

import java.util.List;

/**
 * RecyclerView Adapter for displaying a list of assets
 * 
 */
public class AssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The same list the caller passed in; positions index directly into it.
	 */
	private List<RemoteAsset> mListRemoteAssets;

	/**
	 * Constructor
	 * 
	 * @param listRemoteAssets
	 *            - list of assets
	 */
	public AssetsAdapter(List<RemoteAsset> listRemoteAssets) {
		mListRemoteAssets = listRemoteAssets;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assets, parent, false);

		return new AssetsViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((AssetsViewHolder) holder).bindViewHolder(mListRemoteAssets.get(position));

	}

	/** Shows the list again after its content changed. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// An empty list gives zero rows.
		return mListRemoteAssets.size();
	}
}
