/*
 * Lists RemoteCorrectiveAction entries in a RecyclerView using item_corrective_action rows.
 * Everything a row needs besides its own action (the hosting fragment, the group list, the spec
 * string and two listeners) is handed to each CorrectiveActionViewHolder when it is created. The
 * activity is passed at each bind, together with the action at that position.
 */
package com.belmenix.audit.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.views.adapters.viewHolders.CorrectiveActionViewHolder;
import com.belmenix.audit.views.adapters.viewHolders.listeners.CorrectiveActionHolderListener;
import com.belmenix.audit.views.adapters.viewHolders.listeners.MediaCorrectiveActionViewHolderListener;

import java.util.List;

/**
 * RecyclerView Adapter for displaying a list of corrective actions
 * 
 */
public class CorrectiveActionAdapter extends RecyclerView.Adapter<CorrectiveActionViewHolder> {

	private List<RemoteCorrectiveAction> mCorrectiveActionList;

	/**
	 * Passed to every holder at creation, so all rows report to the same listener.
	 */
	private CorrectiveActionHolderListener mMediaViewHolderListener;

	BaseActivity activity;

	/**
	 * The group list shared by every row; it is handed to each holder and never changed here.
	 */
	List<RemoteGroup> usersAction;

	/**
	 * A single spec string shared by all rows, given to each holder at creation.
	 */
	private String mCorrectionActionSpec;

	private Fragment fragment;

	private MediaCorrectiveActionViewHolderListener mMediaCorrectiveViewHolderListener;

	public CorrectiveActionAdapter(Fragment fragment, BaseActivity activity, List<RemoteGroup> usersAction,
			CorrectiveActionHolderListener mediaViewHolderListener,
			List<RemoteCorrectiveAction> correctiveActionList, String correctionspec,
			MediaCorrectiveActionViewHolderListener mediaCorrectiveViewHolderListener) {
		this.fragment = fragment;
		this.mMediaViewHolderListener = mediaViewHolderListener;
		this.mCorrectiveActionList = correctiveActionList;
		this.activity = activity;
		this.usersAction = usersAction;
		this.mCorrectionActionSpec = correctionspec;
		this.mMediaCorrectiveViewHolderListener = mediaCorrectiveViewHolderListener;
	}

	/**
	 * getCount and getItem read the same list as getItemCount and onBindViewHolder, so they always
	 * agree with what is displayed.
	 */
	public int getCount() {
		return mCorrectiveActionList.size();
	}

	public RemoteCorrectiveAction getItem(int mPosition) {
		return mCorrectiveActionList.get(mPosition);
	}

	@Override
	public CorrectiveActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_corrective_action,
				parent, false);

		// Holders are recycled across positions, so only values common to every row are passed at
		// creation.
		return new CorrectiveActionViewHolder(fragment, viewItem, mMediaViewHolderListener, usersAction,
				mCorrectionActionSpec, mMediaCorrectiveViewHolderListener);
	}

	@Override
	public void onBindViewHolder(CorrectiveActionViewHolder holder, int position) {
		final RemoteCorrectiveAction correctiveAction = mCorrectiveActionList.get(position);
		// The per-row action is supplied here, at bind time, so a recycled holder always shows its
		// current position's action.
		holder.bindViewHolder(correctiveAction, activity);

	}

	@Override
	public int getItemCount() {
		return mCorrectiveActionList.size();
	}

	/**
	 * IDs are simply positions, so an item's ID changes whenever items before it are added or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
