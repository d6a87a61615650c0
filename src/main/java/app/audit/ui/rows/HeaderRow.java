/*
 * Renders a section header row holding fixed text, with view type 0, the ordinal of
 * ChecklistRowType.HEADER.
 */
package app.audit.ui.rows;

import android.view.LayoutInflater;
import android.view.View;

import com.belmenix.audit.R;

import app.audit.ui.holder.ChecklistItemHeaderViewHolder;
import app.audit.ui.rows.type.ChecklistRowType;

public class HeaderRow
        extends ListRow {

    private final String mText;

    public HeaderRow(String name) {
        mText = name;
    }

    @Override
    public View inflateView(LayoutInflater inflater, View convertView) {
        ChecklistItemHeaderViewHolder holder;
        // A new header view is inflated and tagged only when none is recycled. A recycled view
        // must carry a header holder in its tag, or the cast fails.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_checklist_item_header, null);
            holder = new ChecklistItemHeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChecklistItemHeaderViewHolder) convertView.getTag();
        }
        holder.mTextTv.setText(mText);
        return convertView;
    }

    @Override
    public int getViewType() {
        return ChecklistRowType.HEADER.ordinal();
    }

}
