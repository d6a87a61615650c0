/*
 * Supplies rows for a RemoteUser list in an ArrayAdapter, in both the closed and drop-down views.
 * Each row is a TextView showing the user's email, followed by the full name when both name parts
 * are present.
 */
package com.belmenix.audit.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;

import java.util.List;

public class UserAdapter extends ArrayAdapter<RemoteUser> {

    private final Context mContext;
    private final List<RemoteUser> mUsers;


    public UserAdapter(Context context, List<RemoteUser> users) {
        // The layout passed to super is not used for display, because both view methods inflate
        // list_item_user themselves.
        super(context, R.layout.list_item_country, users);
        mContext = context;
        mUsers = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_item_user, parent, false);

        TextView user = (TextView) rowView.findViewById(R.id.list_item_user_tv);

        RemoteUser lstUsers = mUsers.get(position);

        // The name is added only when first and last names are both non-null. For example, email
        // "mail" with names "first" and "last" gives "mail - first last"; with a null last name it
        // gives just "mail".
        if(lstUsers.getFirstName() != null && lstUsers.getLastName() != null)
            user.setText(lstUsers.getEmail() + " - " + lstUsers.getFirstName() + " " + lstUsers.getLastName());
        else
            user.setText(lstUsers.getEmail());

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_item_user, parent, false);

        TextView user = (TextView) rowView.findViewById(R.id.list_item_user_tv);

        RemoteUser lstUsers = mUsers.get(position);
        // Same rule as getView, but the drop-down joins email and name with a bare hyphen:
        // "mail-first last".
        if(lstUsers.getFirstName() != null && lstUsers.getLastName() != null)
            user.setText(lstUsers.getEmail() + "-" + lstUsers.getFirstName() + " " + lstUsers.getLastName());
        else
            user.setText(lstUsers.getEmail());

        return rowView;
    }
}
