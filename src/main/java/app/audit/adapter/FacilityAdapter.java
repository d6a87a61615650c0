/*
 * Keeps two lists of choices: every item added, and the subset matching the text typed so far,
 * which is what the list shows. addAll and clear change both lists and the base ArrayAdapter's own
 * list together. The FacilityFilter rebuilds the shown subset from the full list on the filter's
 * worker thread and swaps it in on the main thread. Count, items and row views all come from the
 * shown subset, so a position means the same row everywhere.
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

import app.audit.ui.facilities.FacilityItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Choices of a facility field: the facilities by name and, last, labels such as "Create a new
 * facility". Typing filters the facilities by name; labels always stay in the list.
 */
public class FacilityAdapter extends ArrayAdapter<FacilityItem> {

    /**
     * Every choice added, in order; each filtering pass starts from this list.
     */
    private final List<FacilityItem> mFacilities = new ArrayList<>();
    /**
     * The choices now shown; the positions used by getCount, getItem and getView index this list.
     */
    private final List<FacilityItem> mFilteredFacilities = new ArrayList<>();
    private final FacilityFilter mFacilityFilter = new FacilityFilter();

    public FacilityAdapter(Context context) {
        super(context, R.layout.list_item_country);
    }

    /****************************************************************************
     * Public instance methods.
     ****************************************************************************/

    @Override
    public void addAll(Collection<? extends FacilityItem> items) {
        mFacilities.addAll(items);
        mFilteredFacilities.addAll(items);

        // Keeps the base adapter's own list in step; by default the base class also notifies
        // observers of the change.
        super.addAll(items);
    }

    public FacilityItem getFilteredFacility(int position) {
        return mFilteredFacilities.get(position);
    }

    @Override
    public void clear() {
        mFacilities.clear();
        mFilteredFacilities.clear();

        super.clear();
    }

    @Override
    public int getCount() {
        return mFilteredFacilities.size();
    }

    @Override
    public FacilityItem getItem(int position) {
        return mFilteredFacilities.get(position);
    }

    /****************************************************************************
     * ListAdapter Implementation
     ****************************************************************************/

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return mFacilityFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only a new row is inflated; the layout's root must be a
        // TextView, because the text is set through a cast to it.
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_country, parent, false);
        }

        ((TextView) view).setText(mFilteredFacilities.get(position).toString());

        return view;
    }

    /****************************************************************************
     * Inner classes.
     ****************************************************************************/

    public class FacilityFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Lower-casing both the query and each item's text makes the match case-insensitive.
            final String csString = constraint == null ? "" : constraint.toString().toLowerCase();

            final FilterResults results = new FilterResults();
            // An empty query publishes a copy of every choice, so later changes to the full list
            // do not alter the published result.
            if (csString.length() == 0) {
                results.count = mFacilities.size();
                results.values = new ArrayList<>(mFacilities);
            } else {
                final List<FacilityItem> facilities = mFacilities;
                final int n = facilities.size();
                final List<FacilityItem> filtered = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    final FacilityItem item = facilities.get(i);
                    // Labels are kept whatever was typed: with North Plant, Northgate and the
                    // label Create a new facility, typing GATE keeps Northgate and the label.
                    if (item instanceof FacilityItem.Label
                            || item.toString().toLowerCase().contains(csString)) {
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
            // Runs on the main thread; the shown list is refilled in place, so the other methods
            // keep reading the same list object.
            mFilteredFacilities.clear();
            mFilteredFacilities.addAll((List<FacilityItem>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text written into the field when a choice is picked is the choice's own text.
            return resultValue.toString();
        }
    }
}
