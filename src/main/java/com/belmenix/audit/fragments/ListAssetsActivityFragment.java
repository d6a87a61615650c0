/*
 * Shows a list of assets read from the app's content provider, either all of them or only those of
 * the facility supplied by the host activity. onCreateView creates the asset list and the adapter
 * that shares it, and reads the facility. onCreateLoader builds a cursor query chosen by the
 * loader id. onLoadFinished refills the shared list from the cursor and refreshes the adapter, so
 * onCreateView must have run before any load result arrives.
 */
package com.belmenix.audit.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.ListAssetsActivity;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.CustomLinearLayoutManager;

import app.database.tables.AssetsTable;
import app.database.tables.FacilityTable;
import app.audit.ui.BaseFragment;
import app.util.ArrayUtils;
import com.belmenix.audit.views.adapters.AssetsAdapter;

import java.util.ArrayList;

/**
 * Fragment listing the assets, optionally of one facility.
 */
public class ListAssetsActivityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {



    /**
     * Holds the same list instance as mListOfRemoteAssets, so it shows whatever that list contains
     * after refresh().
     */
    public AssetsAdapter mLAssetAdpter;

    public RecyclerView fragmentAuditAddassetsAssetRv;
    public RemoteFacility mFacility;
    /**
     * Changed in place only, never reassigned, because the adapter keeps a reference to this exact
     * list.
     */
    public ArrayList<RemoteAsset> mListOfRemoteAssets;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_assets, container, false);
        this.fragmentAuditAddassetsAssetRv = rootView.findViewById(R.id.fragment_audit_addassets_asset_rv);
        // The host must be a ListAssetsActivity or this cast throws; with a null facility only the
        // all-assets loader id is served.
        mFacility = ((ListAssetsActivity) getActivity()).getFacility();
        this.mListOfRemoteAssets = new ArrayList<RemoteAsset>();
        this.mLAssetAdpter = new AssetsAdapter(this.mListOfRemoteAssets);
        this.fragmentAuditAddassetsAssetRv = rootView.findViewById(R.id.fragment_audit_addassets_asset_rv);

        this.fragmentAuditAddassetsAssetRv.setHasFixedSize(true);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        this.fragmentAuditAddassetsAssetRv.setLayoutManager(layoutManager);

        this.fragmentAuditAddassetsAssetRv.setAdapter(this.mLAssetAdpter);

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader ids: 1400000000 + facility id for one facility's assets, 1400000000 for all assets
        String[] jointColumns;

        // With facility id 7 the loader id is 1400000007 and the query keeps rows whose
        // assets_localFacilityID equals "7"; facility columns come before asset columns in the
        // projection.
        if (mFacility != null && id == 1400000000 + mFacility.getId().intValue()) {
            jointColumns = ArrayUtils.concatArrays(new String[][]{FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS});
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.ASSETS_URI, jointColumns, "assets_localFacilityID=?", new String[]{mFacility.getId() + ""}, null);
        }

        // Same projection with no selection, so every asset row is returned.
        if (id == 1400000000) {
            jointColumns = ArrayUtils.concatArrays(new String[][]{FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS});
            return new CursorLoader(getActivity(), NMKContentProvider.ProviderUris.ASSETS_URI, jointColumns, null, null, null);
        }


        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Populate the asset list view
        Cursor c = (Cursor) data;
        // && binds tighter than ||, so this accepts either the current facility's id or the
        // all-assets id.
        if (   mFacility != null && loader.getId() == 1400000000 + mFacility.getId().intValue()
                || loader.getId() == 1400000000) {
            // Clearing first drops rows from an earlier load; a null or empty cursor leaves the
            // list empty, and the adapter is still refreshed.
            this.mListOfRemoteAssets.clear();
            if (c != null && c.getCount() > 0) {
                // move cursor to first row
                c.moveToFirst();

                // iterate through all rows
                while (!c.isAfterLast()) {


                    // Built from the cursor's current row; rows flagged as deleted are skipped.
                    RemoteAsset card = new RemoteAsset(c);
                    if (!card.getIsDeleted()) {
                        this.mListOfRemoteAssets.add(card);
                    }

                    c.moveToNext();
                }
            }

            // update adapter
            this.mLAssetAdpter.refresh();
        }

    }

    /**
     * Nothing is released here, so the list keeps the last loaded assets.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
}
