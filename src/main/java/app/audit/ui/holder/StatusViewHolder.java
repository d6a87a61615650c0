/*
 * Caches the name TextView and status ImageView of a status row for the RecyclerView. It sets no
 * listeners or data.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class StatusViewHolder extends RecyclerView.ViewHolder {
    public TextView mNameTv;
    public ImageView mStatusIv;

    public StatusViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.list_item_status_tv);
        mStatusIv = (ImageView) itemView.findViewById(R.id.list_item_status_iv);
    }
}
