/*
 * Callback for an asset being loaded or deleted, or its media flag changing.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteAsset;

public interface AssetListener {
	void onAssetLoaded(RemoteAsset asset);

	void onAssetFlagChanged(Boolean hasMedias);

	void onAssetDeleted(RemoteAsset asset);
}
