/*
 * Wraps one RemoteNotification, set in the constructor and replaceable through the setter; the
 * field is also visible to the rest of the package.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;

public class OpenNotificationEvent {
    RemoteNotification mNotification;

    public OpenNotificationEvent(RemoteNotification notification) {
        this.mNotification = notification;
    }

    public RemoteNotification getmNotification() {
        return mNotification;
    }

    public void setmNotification(RemoteNotification mNotification) {
        this.mNotification = mNotification;
    }
}
