/*
 * Displays one task notification with its title, its facility name joined to its date, a colored
 * type label and a completion background. bindViewHolder stores the notification in mNotifInAction
 * and looks up the facility through the given ContentProviderClient. The click listener, set once
 * in the constructor, reads that field. A click therefore posts an OpenNotificationEvent on the
 * default EventBus for the notification bound last.
 */
package com.belmenix.audit.views.adapters.viewHolders;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.R;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.events.OpenNotificationEvent;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.providers.NMKContentProvider;

import de.greenrobot.event.EventBus;

public class TasksViewHolder extends  RecyclerView.ViewHolder {

    TextView title_of_task;
    TextView date_of_task;
    TextView mTextType;
    RelativeLayout layout_contianer;
    /**
     * This is null until the first bind, and a click while it is null posts nothing.
     */
    RemoteNotification mNotifInAction;
    public TasksViewHolder(final View itemView) {
        super(itemView);

        mTextType = (TextView)itemView.findViewById(R.id.text_type);
        title_of_task = (TextView)itemView.findViewById(R.id.title_of_task);
        date_of_task = (TextView)itemView.findViewById(R.id.date_of_task);
        layout_contianer = (RelativeLayout)itemView.findViewById(R.id.layout_contianer);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mNotifInAction != null){
                    EventBus.getDefault().post(new OpenNotificationEvent(mNotifInAction));
                }
            }
        });

    }

    public void bindViewHolder(final RemoteNotification notif, ContentProviderClient client) {
        mNotifInAction = notif;
        // With a null notification the views keep what the previous bind put in them.
        if(mNotifInAction != null){
            String facilityName = "";
            Cursor facilityCursor = null;
            try {
                // The facility id is turned into a string for the selection argument, and only the
                // first matching row is used.
                facilityCursor = client.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_facilityId=? ", new String[] {"" + mNotifInAction.getFacilityId()}, null);
                if (facilityCursor.moveToFirst()) {
                    facilityName = new RemoteFacility(facilityCursor).getName();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                if(facilityCursor != null){
                    facilityCursor.close();
                }
            }


            title_of_task.setText(mNotifInAction.getTitle());
            // A facility named "Depot" gives "Depot-" followed by the date, and with no match the
            // text starts with "-".
            date_of_task.setText(facilityName + "-" + mNotifInAction.getDate());
            // Item types other than these three keep the label text and color from the previous
            // bind.
            if (mNotifInAction.getItemType().equals("recurring_audit")) {
                mTextType.setText(R.string.sheduled_audit);
                mTextType.setBackgroundColor(itemView.getResources().getColor(R.color.green));
            }else if(mNotifInAction.getItemType().equals("corrective_action")){
                mTextType.setText(R.string.corrective_action);
                mTextType.setBackgroundColor(itemView.getResources().getColor(R.color.colorPrimaryDark));
            }else if(mNotifInAction.getItemType().equals("incident_corrective_action")){
                mTextType.setText(R.string.incidents_buttons);
                mTextType.setBackgroundColor(itemView.getResources().getColor(R.color.yellow));
            }

            // Both branches set the background, so a recycled row never keeps the previous color.
            if(mNotifInAction.getCompleted()){
                layout_contianer.setBackgroundColor(itemView.getResources().getColor(R.color.bright_green_transparent));
            }else{
                layout_contianer.setBackgroundColor(itemView.getResources().getColor(R.color.white));
            }
        }
    }
}
