/*
 * Shows each remote asset of the given list as one row: the holder is built from the item_assets
 * layout and filled by the holder's bindAsset, so clicks are handled there, not here.
 */
package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;

import app.audit.ui.holder.AssetViewHolder;

import java.util.List;

/**
 * The assets linked to an audit item; a click or long click on one posts an
 * {@link app.events.AssetClickEvent} (see {@link AssetViewHolder}).
 */
public class AssetAdapter extends RecyclerView.Adapter<AssetViewHolder> {

    /**
     * The caller's list, kept as is; changes to it show only after a notify call.
     */
    private final List<RemoteAsset> mAssets;

    public AssetAdapter(List<RemoteAsset> assets) {
        mAssets = assets;
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout params apply, but not attached, since
        // RecyclerView adds the row itself.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assets, parent, false);
        return new AssetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, int position) {
        holder.bindAsset(mAssets.get(position));
    }

    @Override
    public int getItemCount() {
        return mAssets.size();
    }
}
