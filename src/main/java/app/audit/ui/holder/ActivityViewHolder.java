/*
 * Holds the views of one activity row in an expandable list and passes both taps and long presses
 * to the listener given at construction. The caller sets remoteActivity and itemSelected before
 * the row is touched, because each handler reads those fields at click time and passes them on.
 * Both gestures report ACTIVITY_CLICK with false as the first argument, so the listener cannot
 * tell them apart.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteActivity;

import app.events.ActivityListItem;
import app.audit.ui.holder.listeners.ActivityClickListener;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class ActivityViewHolder extends AbstractExpandableItemViewHolder {
    private final RelativeLayout mRelativeLayout;
    public ImageView mStatusIv;

    public TextView mNameTv;

    public TextView mDescriptionTv;
    public ImageView documentExtenstionImage;
    private boolean mCustomStatus= false;
    /**
     * Whatever value is stored here when the row is clicked is handed to the listener with the
     * activity.
     */
    public int itemSelected;
    public RemoteActivity remoteActivity= null;
    private final ActivityClickListener activityRegisterViewHolderListener;


    public ActivityViewHolder(View itemView, ActivityClickListener activityRegisterViewHolderListener) {
        super(itemView);
        this.activityRegisterViewHolderListener = activityRegisterViewHolderListener;

        mRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.list_item_checklist_item_status_rl);
        mNameTv = (TextView) itemView.findViewById(R.id.list_item_name_tv);
        mDescriptionTv = (TextView) itemView.findViewById(R.id.list_item_description_tv);
        documentExtenstionImage = (ImageView) itemView.findViewById(R.id.list_item_doc_extention);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener(ActivityViewHolder.this).onActivityClick(false,itemSelected, remoteActivity, ActivityListItem.ActivityActionType.ACTIVITY_CLICK);
            }
        });
        // A long press sends the same event as a tap and returns true, so the press is consumed
        // and no tap follows it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getListener(ActivityViewHolder.this).onActivityClick(false,itemSelected, remoteActivity, ActivityListItem.ActivityActionType.ACTIVITY_CLICK);
                return true;
            }
        });
    }

    /**
     * Static accessor that the anonymous handlers use to reach the listener of the holder they
     * belong to.
     */
    public static ActivityClickListener getListener(ActivityViewHolder holder){
        return holder.activityRegisterViewHolderListener;
    }
}
