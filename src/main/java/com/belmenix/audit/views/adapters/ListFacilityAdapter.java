/*
 * Shows RemoteFacility entries in a RecyclerView, each in an item_assets row bound by a
 * FacilitysViewHolder. It reuses the asset row layout and keeps the caller's list, so changes to
 * that list show only after the caller notifies the adapter.
 */
package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.views.adapters.viewHolders.FacilitysViewHolder;

import java.util.List;

/**
 * RecyclerView Adapter for displaying a list of facilities
 * 
 */
public class ListFacilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<RemoteFacility> mListRemoteFacility;

	/**
	 * Constructor
	 * 
	 * @param listRemoteFacility
	 *            - list of facilities
	 */
	public ListFacilityAdapter(List<RemoteFacility> listRemoteFacility) {
		// No copy is made; getItemCount and binding both read this list directly.
		mListRemoteFacility = listRemoteFacility;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Uses the same row layout as the asset lists; only the holder differs.
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assets, parent, false);

		return new FacilitysViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((FacilitysViewHolder) holder).bindViewHolder(mListRemoteFacility.get(position));

	}

	@Override
	public int getItemCount() {
		return mListRemoteFacility.size();
	}
}
