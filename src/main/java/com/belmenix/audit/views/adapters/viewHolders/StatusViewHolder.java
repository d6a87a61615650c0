/*
 * Shows a status name next to an icon that NMKUtil.getDrawableForStatus picks from the name and
 * the given lists.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.utils.ehsq.NMKUtil;

import java.util.List;

public class StatusViewHolder extends RecyclerView.ViewHolder {

    public TextView mNameTv;
    public ImageView mStatusIv;

    public StatusViewHolder(final View itemView) {
        super(itemView);

        mNameTv = (TextView) itemView.findViewById(R.id.list_item_status_tv);
        mStatusIv = (ImageView) itemView.findViewById(R.id.list_item_status_iv);
    }


    public void bindViewHolder(String name, String val,
                               List<String> okList, List<String> naList){

        Resources res = NMKApplication.getContext().getResources();
        Drawable drawable;

        // An empty val selects the overload that takes only okList, and any other value also
        // passes naList. Resources and context come from the application rather than the item
        // view.
        if(val.equals("")){
            drawable = res.getDrawable(NMKUtil.getDrawableForStatus(NMKApplication.getContext(), name, okList));
        }else{
            drawable = res.getDrawable(NMKUtil.getDrawableForStatus(NMKApplication.getContext(), name, okList, naList));
        }

        mNameTv.setText(name);

        mStatusIv.setImageDrawable(drawable);
    }
}
