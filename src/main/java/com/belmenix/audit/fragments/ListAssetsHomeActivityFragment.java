/*
 * Loads every non-deleted asset joined with its facility through a CursorLoader. It shows them in
 * a RecyclerView with sticky facility headers. Each load clears and refills mAssetItems and
 * mFacilities, the same objects AssetListAdapter was built with, and then redraws. removeAsset
 * drops a single item without a reload.
 */
package com.belmenix.audit.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.CustomLinearLayoutManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import app.audit.adapter.AssetListAdapter;
import app.audit.ui.BaseFragment;
import app.audit.ui.rows.AssetItem;
import app.database.tables.AssetsTable;
import app.database.tables.FacilityTable;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset register's list: every asset of the company under its facility's header.
 */
public class ListAssetsHomeActivityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id; it only needs to be unique within this fragment's LoaderManager.
     */
    private static final int LOADER_ASSETS = 1400000000;

    /**
     * These are shared with mAdapter, so they are cleared and refilled in place rather than
     * replaced.
     */
    private final List<AssetItem> mAssetItems = new ArrayList<>();
    private final SparseArray<RemoteFacility> mFacilities = new SparseArray<>();
    private AssetListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_assets_home, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.fragment_list_home_recyclievie_asset_rv);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
        mAdapter = new AssetListAdapter(mAssetItems, mFacilities);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mAdapter));
        // initLoader reuses an existing loader for this id, so a recreated view gets the last
        // cursor back instead of starting a new query.
        LoaderManager.getInstance(this).initLoader(LOADER_ASSETS, null, this);
        return rootView;
    }

    /**
     * Rows are sorted by local facility id and then by title, which keeps each facility's assets
     * next to each other under one header.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Facility columns come first and asset columns after them, so one row can build both a
        // RemoteFacility and a RemoteAsset.
        String[] columns = ArrayUtils.concatArrays(new String[][]{FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS});
        // facilities come with their assets (left join): rows without an asset are left out
        return new CursorLoader(requireActivity(), NMKContentProvider.ProviderUris.ASSETS_URI, columns,
                "assets__id IS NOT NULL AND assets_isDeleted=0", null, "assets_localFacilityID, assets__title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        mAssetItems.clear();
        mFacilities.clear();
        // Rewinds before reading, since the loader may hand back a cursor that was already moved
        // past the start.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            RemoteFacility facility = new RemoteFacility(c);
            RemoteAsset asset = new RemoteAsset(c);
            asset.setmFacility(facility);
            // Keyed by the facility id as an int; a facility with several assets is put once per
            // row, each time under the same key.
            mFacilities.put(facility.getId().intValue(), facility);
            mAssetItems.add(new AssetItem(asset));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /** Takes a deleted asset off the list. */
    public void removeAsset(RemoteAsset asset) {
        // Removes only the first item with an equal id; a null id matches nothing and leaves the
        // list unchanged.
        for (int i = 0; i < mAssetItems.size(); i++) {
            if (asset.getId() != null && asset.getId().equals(mAssetItems.get(i).getAsset().getId())) {
                mAssetItems.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }
}
