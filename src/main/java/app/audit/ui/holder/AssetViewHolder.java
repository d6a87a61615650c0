/*
 * Shows one asset's title and code in a list row and reports taps and long presses through the
 * default EventBus as asset click events. bindAsset must run before any click, because both
 * handlers read mAssetsInAction. When the bound asset has neither an assets id nor an id, the
 * event carries mAssetsInActionTwice instead of the bound asset.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;

import app.events.AssetClickEvent;
import de.greenrobot.event.EventBus;

public class AssetViewHolder
        extends RecyclerView.ViewHolder {

    public TextView mNameTv;

    public  TextView mCodeTv;

    public RemoteAsset mAssetsInAction;

    public  RemoteAsset mAssetsInActionTwice;


    public AssetViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.assets_name_recycle_view_list_assets_fragment);
        mCodeTv = (TextView) itemView.findViewById(R.id.assets_code_recycle_view_list_assets_fragment);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // An asset whose two ids are both null is swapped for the second field; any other
                // asset is posted as bound, with type CLICK.
                if(mAssetsInAction.getmAssetsId()==null&&mAssetsInAction.getId()==null){
                    EventBus.getDefault().post(new AssetClickEvent(mAssetsInActionTwice, AssetClickEvent.AssetClickType.CLICK));
                }
                else {
                    EventBus.getDefault().post(new AssetClickEvent(mAssetsInAction, AssetClickEvent.AssetClickType.CLICK));
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Makes the same choice as a tap but posts LONG_CLICK, and returns true so the
                // press is consumed.
                if(mAssetsInAction.getmAssetsId()==null&&mAssetsInAction.getId()==null){
                    EventBus.getDefault().post(new AssetClickEvent(mAssetsInActionTwice, AssetClickEvent.AssetClickType.LONG_CLICK));
                }
                else {
                    EventBus.getDefault().post(new AssetClickEvent(mAssetsInAction, AssetClickEvent.AssetClickType.LONG_CLICK));
                }

                return true;
            }
        });
    }
    /**
     * Stores the asset for the click handlers and fills the name and code views from its title and
     * code.
     */
    public void bindAsset (RemoteAsset asset){

        mAssetsInAction = asset;
        mNameTv.setText(mAssetsInAction.getmTilte());
        mCodeTv.setText(mAssetsInAction.getmCode());
    }



}
