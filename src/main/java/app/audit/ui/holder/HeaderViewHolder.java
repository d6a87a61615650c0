/*
 * Holds the title text view of a plain header row in a RecyclerView list; callers set its text
 * through the public field.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class HeaderViewHolder
        extends RecyclerView.ViewHolder {

    public TextView mTitleTv;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        mTitleTv = (TextView) itemView.findViewById(R.id.facilit_name_header);
    }

}
