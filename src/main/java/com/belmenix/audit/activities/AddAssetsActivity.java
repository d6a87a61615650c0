package com.belmenix.audit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belmenix.audit.R;
import com.belmenix.audit.fragments.AddAssetsActivityFragment;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;
import app.events.AssetClickEvent;

import de.greenrobot.event.EventBus;

/**
 * Creates an asset (title, code, description, photos, audio) in the facility given as "facility", or in one the
 * user picks when there is none; edits the one given as "assets". The form is the AddAssetsActivityFragment of the layout; the created asset goes
 * back to the caller as "assets".
 */
public class AddAssetsActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_assets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_add_assets);

        // May be null; the form then lets the user pick the facility.
        RemoteFacility facility = getIntent().getParcelableExtra("facility");
        RemoteAsset asset = getIntent().getParcelableExtra("assets");
        AddAssetsActivityFragment fragment =
                (AddAssetsActivityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Editing takes precedence: with an asset, the facility only travels along with it.
        if (asset != null) {
            // the register opens one of its assets to edit
            fragment.loadAssetForEdit(asset, facility);
        } else if (fragment != null) {
            // without a facility the form loads the company's facilities and lets the user pick one
            fragment.setFacilityInAction(facility);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; events posted while stopped do not reach this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The form posts the asset once it is saved. */
    public void onEvent(AssetClickEvent event) {
        // Long taps and events without an asset are ignored; only a plain click with an asset ends
        // the activity.
        if (event.mAssets != null && event.getClickType() == AssetClickEvent.AssetClickType.CLICK) {
            Intent returnIntent = new Intent();
            // The same key as the input extra, so callers read the result as "assets".
            returnIntent.putExtra("assets", event.mAssets);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
