/*
 * Shows a flat list of assets in a RecyclerView with sticky section headers that name each asset's
 * facility. Rows come from the AssetItem list in order. getHeaderId groups rows by the asset's
 * local facility id, and the header binder looks up that same id in the facility SparseArray to
 * get its title. Rows of one facility need to sit next to each other to share a header.
 */
package app.audit.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import app.audit.ui.holder.AssetViewHolder;
import app.audit.ui.holder.HeaderViewHolder;
import app.audit.ui.rows.AssetItem;

import java.util.List;

/**
 * Adapt assets with facility headers
 */
public class AssetListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * Rows in display order; the list is kept as given, so later changes need a notify call.
     */
    private final List<AssetItem> mAssetsItems;
    /**
     * Facilities keyed by local facility id as an int; read only when binding headers.
     */
    private final SparseArray<RemoteFacility> mListOfFacitlity;


    public AssetListAdapter(List<AssetItem> assetItems,
                                SparseArray<RemoteFacility> listOfFacitlity) {
        mAssetsItems = assetItems;
        mListOfFacitlity = listOfFacitlity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_assets, viewGroup, false);
        // There is one view type and one layout, so the view type argument is ignored.
        return new AssetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AssetItem recyclerItem = mAssetsItems.get(position);
        RemoteAsset asset = recyclerItem.getAsset();

        AssetViewHolder holder = (AssetViewHolder) viewHolder;

        holder.bindAsset(asset);
    }

    @Override
    public int getItemCount() {
        return mAssetsItems.size();
    }

    // Header id: the asset's local facility id
    @Override
    public long getHeaderId(int position) {
        AssetItem item = mAssetsItems.get(position);
        // The boxed id is unboxed to a long, and rows with equal ids share one header.
        return item.getAsset().getmLocalFaclityID();
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_assets_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        String facilityName;
        HeaderViewHolder vh = (HeaderViewHolder) holder;
        // A facility missing from the SparseArray gives null, and a null facility id fails on
        // intValue. Both end in the NullPointerException caught below, which blanks the title so a
        // recycled header does not keep its old text.
        try {
            AssetItem item = mAssetsItems.get(position);
            RemoteFacility remoteFacility = mListOfFacitlity
                    .get(item.getAsset().getmLocalFaclityID().intValue());

            facilityName = remoteFacility.getName();
            vh.mTitleTv.setText(facilityName);
        }catch (NullPointerException e){
            vh.mTitleTv.setText("");
        }
    }
}
