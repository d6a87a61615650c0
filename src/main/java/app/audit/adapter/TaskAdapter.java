/*
 * Shows task notifications in a RecyclerView, one row per RemoteNotification. On each bind it
 * queries the facilities table through the given ContentProviderClient by the notification's
 * facility id, and the facility name found is put in front of the date. The item type picks the
 * label text and its background color, and the completed flag picks the row background. The
 * provider client is held and used on every bind; the adapter never releases it.
 */
package app.audit.adapter;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.audit.ui.holder.NotificationViewHolder;
import app.database.tables.FacilityTable;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Client used for the facility lookup on every bind, so it must stay usable for as long as
     * rows are bound.
     */
    public  ContentProviderClient  mProvider;
    private final List<RemoteNotification> mListOfNotification;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the layout

        View mView = inflater.inflate(R.layout.item_tasks, parent, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(mView);

        return viewHolder;
    }

    public TaskAdapter(List<RemoteNotification> mListOfNotification, ContentProviderClient mProvider) {
        this.mListOfNotification = mListOfNotification;
        this.mProvider = mProvider;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;

        RemoteNotification mNotification = mListOfNotification.get(position);
        // Stays empty if the lookup finds no facility or throws, and in that case the date line
        // starts with "-".
        String facilityName = "";
        // The holder keeps the notification it shows, and the rest of this method reads it through
        // that reference.
        notificationViewHolder.mNotifInAction = mNotification;
        if (mNotification != null) {
            Cursor cursor = null;
            try {
                // The facility id is turned into a string for the selection argument; for example,
                // id 42 becomes "42" and is matched against the facility_facilityId column.
                cursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS,
                        "facility_facilityId=? ", new String[]{"" + notificationViewHolder.mNotifInAction.getFacilityId()},
                        null);
                // Only the first matching row supplies the name.
                if (cursor.moveToFirst()) {
                    facilityName = new RemoteFacility(cursor).getName();
                }
            } catch (RemoteException e) {
                // A failed provider call is only logged, and binding goes on with an empty
                // facility name.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor whether or not the name read succeeds.
                if (cursor != null) {
                    cursor.close();
                }
            }

            notificationViewHolder.title_of_task.setText(notificationViewHolder.mNotifInAction.getTitle());
            // Facility name and date are joined by a bare hyphen, for example "Site A-" followed
            // by the date value.
            notificationViewHolder.date_of_task.setText(facilityName + "-" + notificationViewHolder.mNotifInAction.getDate());

            // Only the two known item types set the label; any other type leaves mTextType as it
            // was on the recycled holder.
            if (notificationViewHolder.mNotifInAction.getItemType().equals("corrective_action")) {
                notificationViewHolder.mTextType.setText(R.string.corrective_action);
                notificationViewHolder.mTextType.setBackgroundColor(
                        notificationViewHolder.itemView.getResources().getColor(R.color.colorPrimaryDark));
            } else if (notificationViewHolder.mNotifInAction.getItemType().equals("incident_corrective_action")) {
                notificationViewHolder.mTextType.setText(R.string.incidents_buttons);
                notificationViewHolder.mTextType.setBackgroundColor(
                        notificationViewHolder.itemView.getResources().getColor(R.color.yellow));
            }

            // Completed tasks get a translucent green background and all others white; both
            // branches set a color, so a recycled row never keeps an old one.
            if (notificationViewHolder.mNotifInAction.getCompleted()) {
                notificationViewHolder.layout_contianer.setBackgroundColor(
                        notificationViewHolder.itemView.getResources().getColor(R.color.bright_green_transparent));
            } else {
                notificationViewHolder.layout_contianer.setBackgroundColor(
                        notificationViewHolder.itemView.getResources().getColor(R.color.white));
            }
        }

    }


    @Override
    public int getItemCount() {

        // Every list entry gets a row, including null notifications, which bind with nothing set.
        return mListOfNotification.size();
    }

}
