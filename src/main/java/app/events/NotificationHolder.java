/*
 * Wraps a single RemoteNotification in a public field that any caller may reassign.
 */
package app.events;

import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;

public class NotificationHolder {
    public RemoteNotification mNotification;

    public NotificationHolder(RemoteNotification mNotification) {
        this.mNotification = mNotification;
    }
}
