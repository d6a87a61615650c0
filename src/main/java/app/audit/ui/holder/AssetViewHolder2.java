/*
 * Shows a facility's name and code in one list row. A tap on the row posts a FacilityHolder event
 * on the default EventBus, carrying whichever facility was last stored in mFacilityInAction.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.events.FacilityHolder;

public class AssetViewHolder2 extends RecyclerView.ViewHolder {


    /**
     * The constructor never assigns this field, so the binding code must set it; a tap before that
     * posts an event that wraps null.
     */
    public RemoteFacility mFacilityInAction;
    public TextView mNameTv;
    public TextView mCodeTv;

    public AssetViewHolder2(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.assets_name_recycle_view_list_assets_fragment);
        mCodeTv = (TextView) itemView.findViewById(R.id.assets_code_recycle_view_list_assets_fragment);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new FacilityHolder(mFacilityInAction));
            }
        });
    }

}
