/*
 * Caches the title TextView of a template section header. The row is made non-clickable so the
 * header does not take item taps.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;

public class TemplateHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView mTitleTv;

    public TemplateHeaderViewHolder(View itemView) {
        super(itemView);
        itemView.setClickable(false);
        mTitleTv = (TextView) itemView.findViewById(R.id.list_item_template_header_title_tv);
    }
}
