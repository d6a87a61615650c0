/*
 * Supplies RemoteFacility names to an ArrayAdapter-backed widget such as a spinner, building both
 * the closed view and each drop-down row from the list_item_facility layout. Both methods inflate
 * a fresh view on every call without using convertView, then put the name of the facility at that
 * position into the TextView.
 */
package com.belmenix.audit.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;

import java.util.List;

public class FacilityAdapter extends ArrayAdapter<RemoteFacility> {
	private final Context mContext;
	private final List<RemoteFacility> mFacilities;

	/**
	 * Constructor for FacilityAdapter
	 * 
	 * @param context
	 *            - activity context
	 * @param facilities
	 *            - List of facilities
	 */
	public FacilityAdapter(Context context, List<RemoteFacility> facilities) {
		// Both view methods below are overridden to build their own rows, so the layout ID given
		// to the superclass is not used for them.
		super(context, R.layout.list_item_country, facilities);
		mContext = context;
		mFacilities = facilities;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing parent with attachToRoot false applies the parent's layout params without adding
		// the view to it.
		View view = inflater.inflate(R.layout.list_item_facility, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.list_item_facility_tv);
		textView.setText(mFacilities.get(position).getName());

		return view;
	}

	/**
	 * Builds the same view as getView, so the open list matches the closed state.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_facility, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.list_item_facility_tv);
		textView.setText(mFacilities.get(position).getName());

		return view;
	}
}
