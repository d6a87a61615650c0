/*
 * Shows an asset's name and code in a list row and posts a ListAssetClickEvent on the default
 * EventBus when the row is tapped. There are two bind variants. One uses the passed asset
 * directly. The other looks up the stored copy by id and falls back to the passed asset for blank
 * fields. The click handler reads whichever asset the latest bind stored, so a bind must come
 * before any tap.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.database.AssetsTable;
import com.belmenix.audit.events.ListAssetClickEvent;
import com.belmenix.audit.models.remote.RemoteAsset;

import de.greenrobot.event.EventBus;

public class AssetsViewHolder extends RecyclerView.ViewHolder {

    public TextView mNameTv;
    public TextView mCodeTv;
    RemoteAsset mAssetsInAction;
    /**
     * Set only by the one-argument bind, where it keeps the asset as passed in alongside the
     * stored copy.
     */
    RemoteAsset mAssetsInActionTwice;


    public AssetsViewHolder(View itemView) {
        super(itemView);

        mNameTv = (TextView) itemView.findViewById(R.id.assets_name_recycle_view_list_assets_fragment);
        mCodeTv = (TextView) itemView.findViewById(R.id.assets_code_recycle_view_list_assets_fragment);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the current asset has neither id, the event carries the asset kept
                        // by the one-argument bind instead.
                        if (mAssetsInAction.getmAssetsId() == null && mAssetsInAction.getId() == null) {
                            EventBus.getDefault().post(new ListAssetClickEvent(mAssetsInActionTwice));

                        } else {
                            EventBus.getDefault().post(new ListAssetClickEvent(mAssetsInAction));

                        }
                    }
                });
            }


    public void bindViewHolder(RemoteAsset assetsForQR, boolean isOffline) {
        // The two-argument bind shows the passed asset as is and makes it the asset clicks report.
        mAssetsInAction = assetsForQR;
        mNameTv.setText(assetsForQR.getmTilte());

        mCodeTv.setText(assetsForQR.getmCode());

    }

    public void bindViewHolder(RemoteAsset assetsForQR) {
        // Replaces the current asset with the record looked up by the passed asset's id, so later
        // clicks report the stored copy.
        mAssetsInAction = AssetsTable.getAssetsByID(assetsForQR.getId(), itemView.getContext());

        mAssetsInActionTwice = assetsForQR;

        // A null or empty stored title falls back to the passed asset's title; a non-empty stored
        // title wins.
        if (mAssetsInAction.getmTilte() != null && !mAssetsInAction.getmTilte().equals("")) {
            mNameTv.setText(mAssetsInAction.getmTilte());
        }else{
            mNameTv.setText(assetsForQR.getmTilte());

        }

        // Same fallback rule for the code: the stored code is used only when it is neither null
        // nor empty.
        if (mAssetsInAction.getmCode() != null && !mAssetsInAction.getmCode().equals("")) {
            mCodeTv.setText(mAssetsInAction.getmCode());
        }else {
            mCodeTv.setText(assetsForQR.getmCode());
        }

    }

}
