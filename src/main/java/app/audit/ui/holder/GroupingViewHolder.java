/*
 * Shows a named checkbox row. Tapping anywhere on the row flips the checkbox and copies the new
 * state into mStatusInAction.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.CheckedGroup;

public class GroupingViewHolder extends RecyclerView.ViewHolder {


    public CheckBox mSwitchCompat;
    public TextView mNameTv;
    public CheckedGroup mStatusInAction;

    public GroupingViewHolder(View itemView) {
        super(itemView);
        mNameTv = (TextView) itemView.findViewById(R.id.tex_groupping_audit_item);
        mSwitchCompat = (CheckBox) itemView.findViewById(R.id.switch_compat_grouupping_seect);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first, so the state written is the new one;
                // mStatusInAction must be set before any tap.
                mSwitchCompat.setChecked(!mSwitchCompat.isChecked());
                mStatusInAction.setChecked(mSwitchCompat.isChecked());

            }
        });
        }
}
