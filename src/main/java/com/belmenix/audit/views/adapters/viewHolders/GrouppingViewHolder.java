/*
 * Renders a CheckedGroup as a labelled checkbox row and keeps the model's checked flag in step
 * when the row is tapped. The caller's change listener is attached at each bind, after the box is
 * set to the model's state.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.CheckedGroup;

public class GrouppingViewHolder extends RecyclerView.ViewHolder {
    public CheckBox mSwitchCompat;
    public TextView mNameTv;
    CheckedGroup mStatusInAction;
    public GrouppingViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.tex_groupping_audit_item);
        mSwitchCompat = (CheckBox) itemView.findViewById(R.id.switch_compat_grouupping_seect);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the box, which also triggers the attached change listener,
                // then copies the new state into the model.
                mSwitchCompat.setChecked(!mSwitchCompat.isChecked());
                mStatusInAction.setChecked(mSwitchCompat.isChecked());
            }
        });
    }

    public void bindViewHolder(CheckedGroup mStatusInAction, CompoundButton.OnCheckedChangeListener mListener) {
        this.mStatusInAction  = mStatusInAction;
        // Detaching first stops setChecked from firing the listener for a recycled row while the
        // box is set to the new item's state.
        mSwitchCompat.setOnCheckedChangeListener(null);
        mSwitchCompat.setChecked(this.mStatusInAction.isChecked());
        mNameTv.setText(this.mStatusInAction.getTag());
        // The group's tag is stored on the checkbox so the shared change listener can tell which
        // group changed.
        mSwitchCompat.setTag(this.mStatusInAction.getTag());
        mSwitchCompat.setOnCheckedChangeListener(mListener);
    }
}
