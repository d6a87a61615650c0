/*
 * On confirmation, removes the asset from the fragment's list, refreshes the adapter, stores the
 * remaining assets and their ids on the audit item, and saves it.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.os.Build;

import com.belmenix.audit.models.remote.RemoteAsset;

import java.util.ArrayList;

public class RemoveAssetConfirmListener implements DialogInterface.OnClickListener {
    public final AuditItemFragment fragment;
    public final RemoteAsset asset;

    public RemoveAssetConfirmListener(AuditItemFragment fragment, RemoteAsset asset) {
        this.fragment = fragment;
        this.asset = asset;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // removeIf is available from API 24; on older versions no asset is removed, though the
        // refresh and save below still run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           fragment.mListOfAssets.removeIf(new AssetIdPredicate(asset));
        }
        fragment.mLAssetAdpter.notifyDataSetChanged();
        AuditItemFragment.getAuditItem(fragment).setmListOfAssetsIds(fragment.mListOfAssets);
        ArrayList<Integer> list_correct_assets_ids = new ArrayList<>();
        // Builds the id list from each asset's remote id, falling back to its local id and
        // skipping assets with neither; each long is narrowed with intValue, so 7L becomes 7.
        for (RemoteAsset obj : fragment.mListOfAssets) {

            if (obj.getmAssetsId() != null) {
                list_correct_assets_ids.add(obj.getmAssetsId().intValue());
            } else {
                if (obj.getId() != null) {
                    list_correct_assets_ids.add(obj.getId().intValue());

                }
            }
        }
        AuditItemFragment.getAuditItem(fragment).setmListOfCheckRemietAsset(list_correct_assets_ids);
        fragment.saveAuditItem(true);
    }
}
