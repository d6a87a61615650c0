/*
 * Handles media clicks inside corrective-action cards for the audit item fragment. A tap opens the
 * media through the fragment's openMedia, and delete first asks for confirmation, with the media
 * handed to the DeleteMediaListener on the positive button and the cancel button given a
 * DialogDismissListener.
 */
package app.audit.ui;

import android.app.AlertDialog;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.audit.ui.holder.listeners.CorrectiveActionListener2;

public class InternalActionDetailCallback implements CorrectiveActionListener2 {
    public final AuditItemFragment fragment;

    public InternalActionDetailCallback(AuditItemFragment fragment) {
        this.fragment = fragment;
    }

    /** Opens a media of a corrective action (type 2 = corrective-action media). */
    @Override
    public void onClickMedia(int position, RemoteMedia media) {
        AuditItemFragment.openMedia(fragment, media, 2);
    }

    /** Asks before removing a media from its corrective action. */
    @Override
    public void onClickDeleteMedia(RemoteMedia media, int position) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.delete_media_question)
                .setMessage(R.string.delete_media_question_description)
                .setPositiveButton(R.string.delete, new DeleteMediaListener(this, media))
                .setNegativeButton(android.R.string.cancel, new DialogDismissListener(this)).show();
    }
}
