/*
 * Holds every group added plus the subset matching the text typed, and serves count, items and row
 * views from that subset only. The GroupFilter rebuilds the subset from the full list off the main
 * thread and publishes it on the main thread, after which the list redraws. addAll feeds the full
 * list, the shown list and the base adapter's list at once.
 */
package app.audit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belmenix.audit.R;

import app.audit.ui.groups.GroupItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Suggestions of an auto-complete field choosing a group (the person responsible for an action),
 * filtered on the group's name as the user types.
 */
public class UserAutoCompleteAdapter extends ArrayAdapter {

    private final List<GroupItem> mGroups = new ArrayList<>();
    private final List<GroupItem> mFilteredGroups = new ArrayList<>();
    private final GroupFilter mGroupFilter = new GroupFilter();

    public UserAutoCompleteAdapter(Context context) {
        super(context, R.layout.list_item_user);
    }

    /**
     * The collection is raw and cast unchecked: every element is assumed to be a GroupItem, and
     * another type fails only later, when it is read as one.
     */
    @SuppressWarnings("unchecked")
    public void addAll(Collection items) {
        mGroups.addAll(items);
        mFilteredGroups.addAll(items);

        super.addAll(items);
    }

    /**
     * Indexes the shown subset, so the position from a click on a suggestion gives the group that
     * row showed.
     */
    public GroupItem getGroupItem(int position) {
        return mFilteredGroups.get(position);
    }

    @Override
    public int getCount() {
        return mFilteredGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredGroups.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return mGroupFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_user, parent, false);
        }

        // The row text sits in a TextView inside the list_item_user layout, looked up by its id on
        // each bind.
        final TextView textView = (TextView) view.findViewById(R.id.list_item_user_tv);
        textView.setText(mFilteredGroups.get(position).toString());

        return view;
    }

    public class GroupFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // A null or empty query shows a copy of all groups; any other query keeps the groups
            // whose text contains it, ignoring case, so ann matches a group named Joanna.
            if (constraint == null || constraint.length() == 0) {
                results.count = mGroups.size();
                results.values = new ArrayList<>(mGroups);
            } else {
                final String csString = constraint.toString().toLowerCase();
                final List<GroupItem> filtered = new ArrayList<>(mGroups.size());
                for (GroupItem item : mGroups) {
                    if (item.toString().toLowerCase().contains(csString)) {
                        filtered.add(item);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence constraint, FilterResults results) {
            mFilteredGroups.clear();
            mFilteredGroups.addAll((List<GroupItem>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return resultValue.toString();
        }
    }
}
