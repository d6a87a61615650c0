/*
 * Lists facilities by name, reusing the asset row layout through AssetViewHolder2.
 */
package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.audit.ui.holder.AssetViewHolder2;

import java.util.List;

/**
 * Adapt facilities
 */
public class FacilityAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final List<RemoteFacility> mListRemoteFacility;

    public FacilityAdapter2(List<RemoteFacility> listRemoteFacility) {
        mListRemoteFacility = listRemoteFacility;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is one view type, so every row inflates item_assets whatever i is.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_assets, viewGroup, false);
        return new AssetViewHolder2(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RemoteFacility recyclerItem = mListRemoteFacility.get(position);

        AssetViewHolder2 holder = (AssetViewHolder2) viewHolder;

        // The holder keeps the bound facility, and the name shown is read back from it.
        holder.mFacilityInAction = recyclerItem;

        holder.mNameTv.setText(holder.mFacilityInAction.getName());
    }

    @Override
    public int getItemCount() {
        // The list is kept as given, so it must not be null and changes need a notify call.
        return mListRemoteFacility.size();
    }

}
