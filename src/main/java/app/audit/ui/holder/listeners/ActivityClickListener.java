package app.audit.ui.holder.listeners;

import com.belmenix.audit.models.remote.RemoteActivity;

import app.events.ActivityListItem;

/**
 * Callback of a register header (activity null) or of an activity row in the registers list.
 */
public interface ActivityClickListener {

    /**
     * position is the clicked row's adapter position; type tells the requested action.
     */
    void onActivityClick(boolean expanded, int position, RemoteActivity activity, ActivityListItem.ActivityActionType type);
}
