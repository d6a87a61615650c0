package app.audit.ui.holder.listeners;

import com.belmenix.audit.models.remote.RemoteMedia;

/**
 * Clicks on a media thumbnail of a corrective action: the thumbnail itself and its delete button.
 */
public interface CorrectiveActionListener2 {

    void onClickMedia(int position, RemoteMedia media);

    /**
     * Here media comes before position, the reverse of onClickMedia.
     */
    void onClickDeleteMedia(RemoteMedia media, int position);

}
