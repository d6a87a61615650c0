/*
 * Shows CheckedGroup entries as item_layout_groupping_audit rows in a RecyclerView. The single
 * OnCheckedChangeListener given to the constructor is passed to every row at bind time along with
 * that row's CheckedGroup, so one callback receives check changes from all rows.
 */
package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.CheckedGroup;
import com.belmenix.audit.views.adapters.viewHolders.GrouppingViewHolder;

import java.util.List;

/**
 * RecyclerView Adapter for displaying a list of groupings
 * 
 */
public class GrouppingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<CheckedGroup> mGroupping;
	/**
	 * Shared by all rows; the listener itself must work out which group changed.
	 */
	CompoundButton.OnCheckedChangeListener checkListner;

	/**
	 * Constructor
	 * 
	 * @param groupping
	 *            - list of groupping
	 */
	public GrouppingAdapter(List<CheckedGroup> groupping, CompoundButton.OnCheckedChangeListener checkListner) {
		mGroupping = groupping;
		this.checkListner = checkListner;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_groupping_audit,
				parent, false);

		return new GrouppingViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The group is read again on each bind, so a recycled holder always receives its current
		// position's group.
		CheckedGroup checkedGroup = mGroupping.get(position);

		((GrouppingViewHolder) holder).bindViewHolder(checkedGroup, checkListner);

	}

	@Override
	public int getItemCount() {
		// Row count follows the caller's list directly, with no copy kept.
		return mGroupping.size();
	}
}
