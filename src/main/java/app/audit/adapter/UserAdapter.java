/*
 * Backs a filterable dropdown of users with two lists: mUsers holds every item added, and
 * mFilteredUsers holds the items now shown. UserFilter matches the typed text against each item's
 * toString without regard to case, and publishResults replaces the shown list. getCount, getItem
 * and both view methods read only mFilteredUsers. addAll and clear keep both lists and the base
 * ArrayAdapter's storage in step.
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
import com.belmenix.audit.models.remote.RemoteUser;

import app.audit.ui.users.UserItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserAdapter extends ArrayAdapter {

    /**
     * Full set of items; the filter searches this list.
     */
    private final List<UserItem> mUsers = new ArrayList<>();
    /**
     * Items on display; each filter result replaces its contents.
     */
    private final List<UserItem> mFilteredUsers = new ArrayList<>();
    private final UserFilter mUserFilter = new UserFilter();

    public UserAdapter(Context context) {
        // The layout id given to the base class is not used for rows, because both view methods
        // inflate list_item_user themselves.
        super(context, R.layout.list_item_country);
    }

    /****************************************************************************
     * Public instance methods.
     ****************************************************************************/

    @SuppressWarnings("unchecked")
    public void addAll(Collection items) {
        mUsers.addAll(items);
        // New items go into the shown list directly, so they appear even if a filter is active and
        // they do not match it.
        mFilteredUsers.addAll(items);

        // The base adapter gets the items too, and ArrayAdapter's addAll sends its own change
        // notification.
        super.addAll(items);
    }

    public UserItem getFilteredUser(int position) {
        return mFilteredUsers.get(position);
    }

    public void clear() {
        mUsers.clear();
        mFilteredUsers.clear();

        super.clear();
    }

    @Override
    public int getCount() {
        // Counts the shown items, so the count follows the current filter rather than the base
        // adapter's storage.
        return mFilteredUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredUsers.get(position);
    }

    /****************************************************************************
     * ListAdapter Implementation
     ****************************************************************************/

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_user, parent, false);
        }

        final TextView textView = (TextView) view.findViewById(R.id.list_item_user_tv);
        // Rows are cast to UserItem.User, so every shown item must be that subtype.
        final RemoteUser user = ((UserItem.User) mFilteredUsers.get(position)).getUser();
        final String text;
        // The full name is added only when both parts are present; for example, email E, first
        // name F and last name L give "E-F L" here but "E - F L" in getView.
        if (user.getFirstName() != null && user.getLastName() != null) {
            text = user.getEmail() + "-" + user.getFirstName() + " " + user.getLastName();
        } else {
            text = user.getEmail();
        }

        textView.setText(text);

        return view;
    }

    @Override
    public Filter getFilter() {
        // Returns the single filter instance, so text typed into the dropdown always goes through
        // UserFilter.
        return mUserFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_item_user, parent, false);
        }

        final TextView textView = (TextView) view.findViewById(R.id.list_item_user_tv);
        final RemoteUser user = ((UserItem.User) mFilteredUsers.get(position)).getUser();
        final String text;
        if (user.getFirstName() != null && user.getLastName() != null) {
            text = user.getEmail() +  " - " + user.getFirstName() + " " + user.getLastName();
        } else {
            text = user.getEmail();
        }

        textView.setText(text);

        return view;
    }

    /****************************************************************************
     * Inner classes.
     ****************************************************************************/

    public class UserFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased so the match ignores case; for example, "ann" matches an
            // item whose text contains "Ann".
            final String csString = constraint.toString().toLowerCase();

            final FilterResults results = new FilterResults();
            // An empty query returns mUsers itself, not a copy, and publishResults copies it into
            // mFilteredUsers.
            if (constraint.length() == 0) {
                results.count = mUsers.size();
                results.values = mUsers;
            } else {
                final List<UserItem> users = mUsers;
                final int n = users.size();
                final List<UserItem> filtered = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Matching uses each item's toString and accepts the query anywhere in it, so
                    // what can be searched depends on how UserItem renders itself.
                    if (users.get(i).toString().toLowerCase().contains(csString)) {
                        filtered.add(users.get(i));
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
            // Clearing before adding replaces the shown list; the cast holds because both branches
            // of performFiltering put an ArrayList in values.
            mFilteredUsers.clear();
            mFilteredUsers.addAll((ArrayList<UserItem>) results.values);
            // Notifying here redraws the dropdown with the new list.
            notifyDataSetChanged();
        }
    }
}
