/*
 * Wraps one remote asset as a list row entry. Its view type is the AUDIT ordinal of the audit row
 * type enum, and a getter and setter let the list read or swap the asset.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.views.adapters.recyclerItems.types.AuditRecyclerItemType;

public class AssetsRecyclerItem extends RecyclerItem {

    private RemoteAsset mAssets;

    public AssetsRecyclerItem(RemoteAsset assets) {
        mAssets = assets;
    }

    @Override
    public int getViewType() {
        return AuditRecyclerItemType.AUDIT.ordinal();
    }

    public RemoteAsset getAssets() {
        return mAssets;
    }

    public void setAssets(RemoteAsset assets) {
        mAssets = assets;
    }
}
