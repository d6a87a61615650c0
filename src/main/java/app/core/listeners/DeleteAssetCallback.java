/*
 * Receives the result of a delete started by DeleteAssetClickListener and removes that listener's
 * asset from the ListAssetsHomeActivityFragment hosted at R.id.fragment. It reaches the activity
 * and the asset through the listener, not through the callback argument.
 */
package app.core.listeners;

import android.content.DialogInterface;

import com.belmenix.audit.R;
import com.belmenix.audit.fragments.ListAssetsHomeActivityFragment;
import com.belmenix.audit.models.remote.RemoteAsset;

import app.listeners.AssetListener;

public class DeleteAssetCallback implements AssetListener {
    public final DialogInterface dialog;
    public final DeleteAssetClickListener listener;

    public DeleteAssetCallback(DeleteAssetClickListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onAssetLoaded(RemoteAsset asset) {
        ((ListAssetsHomeActivityFragment) this.listener.activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                .removeAsset(this.listener.asset);
    }

    @Override
    public void onAssetDeleted(RemoteAsset asset) {

    }

    @Override
    public void onAssetFlagChanged(Boolean isFlagged) {
        ((ListAssetsHomeActivityFragment) this.listener.activity.getSupportFragmentManager().findFragmentById(R.id.fragment))
                .removeAsset(this.listener.asset);
        dialog.dismiss();
    }
}
