/*
 * Lists assets on the home screen as item_assets rows, grouped under sticky headers by each
 * asset's local facility ID. Each header looks up its facility in a SparseArray keyed by that same
 * ID and shows the facility's name. The list and the map are the caller's own objects, and rows
 * are bound with the home-screen flag set to true.
 */
package com.belmenix.audit.views.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.views.adapters.recyclerItems.AssetsRecyclerItem;
import com.belmenix.audit.views.adapters.viewHolders.AssetsHeaderViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.AssetsViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * RecyclerView Adapter for displaying a list of assets
 * 
 */
public class HomeAssetsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		StickyRecyclerHeadersAdapter {

	private List<AssetsRecyclerItem> mAssetsItems;

	/**
	 * Keys are local facility IDs as ints, matching the header IDs after intValue conversion.
	 */
	private SparseArray<RemoteFacility> mListOfFacitlity;

	/**
	 * Constructor
	 * 
	 * @param listRemoteAssets
	 *            - list of assets
	 */
	public HomeAssetsListAdapter(List<AssetsRecyclerItem> listRemoteAssets, SparseArray<RemoteFacility> listFacilty) {
		mAssetsItems = listRemoteAssets;
		mListOfFacitlity = listFacilty;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assets, parent, false);

		return new AssetsViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RemoteAsset remoteAsset = mAssetsItems.get(position).getAssets();
		// Tells the shared asset view holder that it is drawing a home-screen row.
		boolean isOnHomeScreen = true;

		((AssetsViewHolder) holder).bindViewHolder(remoteAsset, isOnHomeScreen);

	}

	@Override
	public int getItemCount() {
		return mAssetsItems.size();
	}

	@Override
	public long getHeaderId(int i) {
		// The boxed ID is unboxed on return, so a null ID throws a NullPointerException from this
		// method.
		return mAssetsItems.get(i).getAssets().getmLocalFaclityID();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_assets_header,
				parent, false);

		return new AssetsHeaderViewHolder(itemView);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		String headerName = "";
		try {
			// Converted to int because SparseArray keys are ints.
			int localFacilityID = mAssetsItems.get(position).getAssets().getmLocalFaclityID().intValue();
			RemoteFacility remoteFacility = mListOfFacitlity.get(localFacilityID);

			// If the facility is not in the map, get returns null and getName throws; that case,
			// like a null ID, lands in the catch below and shows an empty header.
			headerName = remoteFacility.getName();
			((AssetsHeaderViewHolder) holder).bindViewHolder(headerName);

		} catch (NullPointerException ne) {
			((AssetsHeaderViewHolder) holder).bindViewHolder("");
		}
	}

}
