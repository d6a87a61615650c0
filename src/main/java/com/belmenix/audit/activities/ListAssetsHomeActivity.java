/*
 * Asset register screen. Its list posts AssetClickEvents on the default EventBus, which this
 * activity receives only between onStart and onStop. A long tap asks whether to delete the asset
 * through DeleteAssetClickListener. Any other tap opens AddAssetsActivity with the asset and its
 * facility, and the menu's add entry opens it empty.
 */
package com.belmenix.audit.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.DeleteAssetClickListener;
import app.core.listeners.DismissDialogListener;
import app.events.AssetClickEvent;

import de.greenrobot.event.EventBus;

/**
 * The asset register: the company's assets under their facilities (ListAssetsHomeActivityFragment of the layout).
 * A tap opens the asset in AddAssetsActivity, a long tap offers to delete it, the menu adds one.
 */
public class ListAssetsHomeActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_assets_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_list_assets);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and dropped in onStop, so taps are handled only while the screen
        // is visible and the bus keeps no stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_assets_home, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // With no extras, AddAssetsActivity creates a new asset and lets the user pick its
            // facility.
            startActivity(new Intent(this, AddAssetsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(AssetClickEvent event) {
        RemoteAsset asset = event.mAssets;
        // Only LONG_CLICK asks to delete; every other click type falls through to editing.
        if (event.getClickType() == AssetClickEvent.AssetClickType.LONG_CLICK) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_asset_question)
                    .setPositiveButton(R.string.delete, new DeleteAssetClickListener(this, asset))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).show();
        } else {
            Intent intent = new Intent(this, AddAssetsActivity.class);
            // With both extras set, AddAssetsActivity loads the asset for editing within its
            // facility.
            intent.putExtra("facility", asset.getmFacility());
            intent.putExtra("assets", asset);
            startActivity(intent);
        }
    }
}
