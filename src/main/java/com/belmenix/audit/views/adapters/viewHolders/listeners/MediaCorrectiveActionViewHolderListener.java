/*
 * Callbacks for media attached to a corrective action, each passing an id and the media object.
 */
package com.belmenix.audit.views.adapters.viewHolders.listeners;

import com.belmenix.audit.models.remote.RemoteMedia;

public interface MediaCorrectiveActionViewHolderListener {

    void onLongClick(int id, RemoteMedia media );

    void onDeleteClick(int id, RemoteMedia remoteMedia);

    void onClick(int id, RemoteMedia remoteMedia);

}
