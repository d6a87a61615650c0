/*
 * Caches the type, title and date views of a notification row. A tap anywhere on the row posts a
 * NotificationHolder wrapping the currently assigned notification to the default greenrobot
 * EventBus, so subscribers handle it instead of the adapter.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;

import app.events.NotificationHolder;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView mTextType;
    public RelativeLayout layout_contianer;
    /**
     * Public and assigned from outside; a tap reads it then, so it must be set during binding to
     * route the right notification.
     */
    public RemoteNotification mNotifInAction;
    public TextView title_of_task;

    public TextView date_of_task;


    public NotificationViewHolder(View itemView) {
        super(itemView);
        mTextType = (TextView) itemView.findViewById(R.id.text_type);
        title_of_task = (TextView) itemView.findViewById(R.id.title_of_task);
        date_of_task = (TextView) itemView.findViewById(R.id.date_of_task);
        layout_contianer =  itemView.findViewById(R.id.layout_contianer);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a notification is assigned are ignored.
                if(mNotifInAction != null){
                    de.greenrobot.event.EventBus.getDefault().post(new NotificationHolder(mNotifInAction));
                }
            }
        });
    }
}
