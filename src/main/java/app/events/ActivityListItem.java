/*
 * Holds one activity list row: the remote activity, its position, whether it is expanded and which
 * of two click kinds produced it.
 */
package app.events;

import com.belmenix.audit.models.remote.RemoteActivity;

public class ActivityListItem {
    public RemoteActivity remoteActivity;
    private int itemIndex = 0;
    private boolean expanded = false;
    private final ActivityActionType mActionType;

    /**
     * The which argument becomes itemIndex; expanded and the action type have no setters, so they
     * keep their constructor values.
     */
    public ActivityListItem(boolean expanded, int which, RemoteActivity remoteActivity, ActivityActionType actionType) {

        this.itemIndex = which;
        this.mActionType = actionType;
        this.expanded = expanded;
        this.remoteActivity = remoteActivity;
    }

    public ActivityActionType getActionType() {
        return mActionType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public enum ActivityActionType {
        REGISTER_CLICK,
        ACTIVITY_CLICK
    }
}
