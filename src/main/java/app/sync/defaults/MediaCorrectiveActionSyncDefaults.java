/*
 * Attaches each received media record to one corrective action, setting both the object and its
 * id, and marks it NO_CHANGES and not deleted.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteMedia used in synchronisation.
 */
public class MediaCorrectiveActionSyncDefaults extends SyncDefaulter<RemoteMedia> {

    private final RemoteCorrectiveAction mCorrectiveAction;

    public MediaCorrectiveActionSyncDefaults(RemoteCorrectiveAction correctiveAction) {
        mCorrectiveAction = correctiveAction;
    }

    @Override
    public void applyDefaults(List<RemoteMedia> responses) {
        // Entries are not null-checked, so each must be non-null, and mCorrectiveAction must be
        // non-null whenever the list has entries.
        for (RemoteMedia media : responses) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setmCorrectiveAction(mCorrectiveAction);
            // getId is read at this point, so the corrective action needs its id before
            // applyDefaults runs.
            media.setmLocalCAFKId(mCorrectiveAction.getId());
        }
    }
}
