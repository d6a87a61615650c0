/*
 * Holds the RemoteNotification list found under the notifications JSON key, each element parsed
 * through its serialized fields; it starts as null and stays null if the key is absent.
 */
package com.belmenix.audit.models.remote.containers.tasks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskContainer {

    @SerializedName("notifications")
    @Expose
    private ArrayList<RemoteNotification> notifications = null;

    public ArrayList<RemoteNotification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<RemoteNotification> notifications) {
        this.notifications = notifications;
    }
}
