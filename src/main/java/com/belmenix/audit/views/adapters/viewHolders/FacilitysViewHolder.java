/*
 * Displays a facility's name in a list row and posts a ListFacilityClickEvent through the default
 * EventBus when the row is tapped.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.events.ListFacilityClickEvent;
import com.belmenix.audit.models.remote.RemoteFacility;

import de.greenrobot.event.EventBus;

public class FacilitysViewHolder extends RecyclerView.ViewHolder {

    public TextView mNameTv, mCodeTv;
    RemoteFacility mFacilityInAction;

    public FacilitysViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.assets_name_recycle_view_list_assets_fragment);
        mCodeTv = (TextView) itemView.findViewById(R.id.assets_code_recycle_view_list_assets_fragment);
        // The listener is set once per holder and reads mFacilityInAction when clicked, so it
        // posts whichever facility was bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ListFacilityClickEvent(mFacilityInAction));
            }
        });

    }

    /**
     * Must run before the first click; otherwise the event carries a null facility.
     */
    public void bindViewHolder(RemoteFacility mFacilityInAction) {
        mNameTv.setText(mFacilityInAction.getName());
        this.mFacilityInAction = mFacilityInAction;
    }
}
