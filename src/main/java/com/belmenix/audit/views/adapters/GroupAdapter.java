/*
 * Shows RemoteGroup names in an ArrayAdapter-backed widget, building both the closed view and each
 * drop-down row from list_item_user. Each call inflates a new view without using convertView and
 * fills it with getmName for that position.
 */
package com.belmenix.audit.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteGroup;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<RemoteGroup> {
	private final Context mContext;
	private final List<RemoteGroup> mUsers;

	public GroupAdapter(Context context, List<RemoteGroup> users) {
		// Rows come from the overridden methods, so the layout ID given to the superclass is not
		// used for them.
		super(context, R.layout.list_item_country, users);
		mContext = context;
		mUsers = users;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_user, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.list_item_user_tv);
		textView.setText(mUsers.get(position).getmName());

		return view;
	}

	/**
	 * Identical to getView, so the open list and the closed state look the same.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_user, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.list_item_user_tv);
		textView.setText(mUsers.get(position).getmName());

		return view;
	}
}
