/*
 * Backs a ListView with a list of ListRow objects, each of which reports its own view type and
 * builds its own view, so the adapter only indexes into the list. setItems swaps in a new list and
 * refreshes the view; until then the list is empty. Header rows are reported as disabled, so they
 * cannot be selected.
 */
package app.audit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.audit.ui.rows.ListRow;
import app.audit.ui.rows.type.ChecklistRowType;

import java.util.Collections;
import java.util.List;

/**
 * Adapter to display check list items.
 */
public class SectionListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<ListRow> mItems;

    /****************************************************************************
     * Public instance methods.
     ****************************************************************************/

    public SectionListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Starting from an empty list keeps getCount at zero, not null-failing, before setItems is
        // called.
        mItems = Collections.emptyList();
    }

    public void setItems(List<ListRow> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /* Adapter implementation */

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycling pool per view type, so each row's getViewType must return a
        // value below this count, such as a ChecklistRowType ordinal.
        return ChecklistRowType.values().length;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row decides whether to reuse convertView; ListView only passes back a view of the
        // same view type.
        return mItems.get(position).inflateView(mInflater, convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        final ListRow row = mItems.get(position);
        // Rows whose type equals the HEADER ordinal are not clickable; every other type is.
        return row.getViewType() != ChecklistRowType.HEADER.ordinal();
    }
}
