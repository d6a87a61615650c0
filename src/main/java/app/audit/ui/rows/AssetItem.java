/*
 * Wraps one remote asset as a list row; its view type is the ordinal of AssetRowType.AUDIT, which
 * is 1.
 */
package app.audit.ui.rows;

import com.belmenix.audit.models.remote.RemoteAsset;

import app.audit.ui.rows.type.AssetRowType;

public class AssetItem
        extends ListRow {

    private RemoteAsset mAssets;

    public AssetItem(RemoteAsset audit) {
        mAssets= audit;
    }

    @Override
    public int getViewType() {
        return AssetRowType.AUDIT.ordinal();
    }
    public RemoteAsset getAsset(){
        return mAssets;
    }
}
