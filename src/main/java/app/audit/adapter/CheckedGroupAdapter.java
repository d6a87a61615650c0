/*
 * Lists CheckedGroup entries, each shown as a name with a switch for its checked state. One
 * OnCheckedChangeListener from the caller is shared by every switch. Each switch is tagged with
 * its group's tag so the listener can tell which group changed.
 */
package app.audit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.CheckedGroup;

import app.audit.ui.holder.GroupingViewHolder;

import java.util.List;

/**
 * Adapt checked groups
 */
public class CheckedGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final List<CheckedGroup> mGroupping;
    /**
     * Public and read on each bind, so replacing it affects only rows bound afterwards.
     */
    public CompoundButton.OnCheckedChangeListener checkListner;


    public CheckedGroupAdapter(List<CheckedGroup> list,
                               final CompoundButton.OnCheckedChangeListener checkListner) {
        mGroupping = list;
        this.checkListner = checkListner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_layout_groupping_audit, viewGroup, false);
        return new GroupingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CheckedGroup statusInAction = mGroupping.get(position);
        GroupingViewHolder holder = (GroupingViewHolder) viewHolder;

        holder.mStatusInAction = statusInAction;

        // The listener is detached before setChecked, so restoring a recycled switch's state does
        // not report a change the user never made; it is reattached once state and tag are set.
        holder.mSwitchCompat.setOnCheckedChangeListener(null);
        holder.mSwitchCompat.setChecked(statusInAction.isChecked());
        holder.mNameTv.setText(holder.mStatusInAction.getTag());
        holder.mSwitchCompat.setTag(holder.mStatusInAction.getTag());
        holder.mSwitchCompat.setOnCheckedChangeListener(checkListner);

    }

    @Override
    public int getItemCount() {
        return mGroupping.size();
    }
}
