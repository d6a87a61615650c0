package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.belmenix.audit.R;
import com.belmenix.audit.events.ListAssetClickEvent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;

import de.greenrobot.event.EventBus;

/**
 * Lists the assets of the facility given as "facility" (all assets without one); the one tapped goes
 * back to the caller as "assets". The list is the ListAssetsActivityFragment of the layout.
 */
public class ListAssetsActivity extends BaseToolbarActivity {

    /** Loader ids of ListAssetsActivityFragment: this plus the facility id for one facility, this alone for all. */
    private static final int LOADER_ASSETS = 1400000000;

    private RemoteFacility mFacility;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_assets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, in case the layout's fragment is created there and already
        // asks getFacility.
        mFacility = getIntent().getParcelableExtra("facility");
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_list_assets);
    }

    public RemoteFacility getFacility() {
        return mFacility;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // the fragment answers the loader callbacks; its list exists once its view does
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Loads start only if the layout's fragment implements the loader callbacks.
        if (fragment instanceof LoaderManager.LoaderCallbacks) {
            // For example, facility 7 gives loader 1400000007. A facility without an id shares the
            // all-assets loader.
            int loaderId = mFacility != null && mFacility.getId() != null
                    ? LOADER_ASSETS + mFacility.getId().intValue() : LOADER_ASSETS;
            // initLoader reuses a loader that already has this id, so a later onStart does not
            // start a new load.
            LoaderManager.getInstance(this).initLoader(loaderId, null, (LoaderManager.LoaderCallbacks) fragment);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(ListAssetClickEvent event) {
        RemoteAsset asset = event.getmAssets();
        // An event without an asset leaves the list open.
        if (asset != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("assets", asset);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
