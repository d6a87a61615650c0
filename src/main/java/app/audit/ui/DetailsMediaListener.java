/*
 * Media save callbacks for AuditItemFragment whose three handlers are empty, so adding, removing
 * or toggling media through this listener changes nothing.
 */
package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteMedia;

import app.listeners.MediaSaveListener;

public class DetailsMediaListener implements MediaSaveListener {


    public final AuditItemFragment fragment;

    public DetailsMediaListener(AuditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMediaAdded(RemoteMedia media) {
    }

    @Override
    public void onMediaRemoved(RemoteMedia media) {
    }

    @Override
    public void onMediaEnabledChanged(Boolean enabled) {
    }
}
