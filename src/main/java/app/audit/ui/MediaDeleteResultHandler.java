/*
 * Result callback for a media deletion started by DeleteMediaListener. Whether a media object or
 * only a changed flag is reported back, it refreshes the corrective-action adapter of the fragment
 * held by that listener's callback.
 */
package app.audit.ui;

import android.annotation.SuppressLint;

import com.belmenix.audit.models.remote.RemoteMedia;

import app.listeners.MediaListener;

public class MediaDeleteResultHandler implements MediaListener {

    public final DeleteMediaListener listener;

    public MediaDeleteResultHandler(DeleteMediaListener deleteMediaListener) {
        listener = deleteMediaListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onMediaLoaded(RemoteMedia remoteMedia) {
        AuditItemFragment.getCorrectiveActionAdapter(listener.callback.fragment).refreshItems();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onMediaFlagChanged(Boolean isChanged) {
        AuditItemFragment.getCorrectiveActionAdapter(listener.callback.fragment).refreshItems();
    }
}
