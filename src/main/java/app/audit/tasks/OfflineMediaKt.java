/*
 * Stores media changes made offline and queues them for sync. Both create methods insert the media
 * content and the media row inside one database transaction. Only after commit do they copy the
 * new local id onto the media object, enqueue a sync job, notify the matching content URI and call
 * the listener. Deletion either saves media the server already knows with the deleted flag, or
 * hands a never-uploaded media's local id to BooleanResultTask.
 */
package app.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.fragments.AddAssetsActivityFragment;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.core.listeners.BaseToolbarActivity;
import app.database.tables.AuditDatabase;
import app.listeners.MediaSaveListener;
import app.logging.LogManager;
import app.sync.SyncHelpers;
import app.sync.adapters.AssetMediaSync;
import app.sync.adapters.MediaSync;
import app.support.AppUtils;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineMediaKt {

    public static void createMediaFileOffline(final BaseToolbarActivity activity, final RemoteMedia media,
                                              final MediaSaveListener callbacks) {
        // Permission comes from the audit item the media belongs to; without it, only an error
        // toast is shown.
        if (media.getAuditItem().getAuth().canCreate()) {
            media.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Create Media File in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
            Context context = NMKApplication.getContext();
            ContentResolver cr = context.getContentResolver();
            SQLiteDatabase db = AuditDatabase.getInstance(context).getWritableDatabase();
            List<Long> mediaIds = null;
            // If either insert throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back. The exception then leaves the method before any id is set, any sync job
            // is queued or any callback runs.
            db.beginTransaction();
            try {
                long localMediaId = MediaSaver.insertMediaContent(db, media.getMediaContent());

                media.setCreatedAt(DateUtils.now());
                // The content row's id links the media row to the content just inserted, so it
                // must be set before insertAll runs.
                media.setMediaContentId(localMediaId);

                ArrayList<RemoteMedia> mediaList = new ArrayList<>();
                mediaList.add(media);

                mediaIds = MediaSync.insertAll(mediaList);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Only the first id is used because a one-element list was inserted. A null or empty
            // result means no sync job and no callback; callbacks must be non-null on this path.
            if (mediaIds != null && mediaIds.size() > 0) {
                Long mediaId = mediaIds.get(0);
                media.setId(mediaId);
                SyncHelpers.enqueueAuditItemMediaSync(context, mediaId);

                cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
                callbacks.onMediaAdded(media);
            }
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }

    public static void deleteMediaFileOffline(final BaseToolbarActivity activity, final RemoteMedia media,
                                              final MediaSaveListener callbacks) {
        if (media.getAuth().canDelete()) {
            media.setmIsOnluNameUpdate(false);
            media.setIsDeleted(true);
            // A media id means the server knows this media, so it is kept, flagged deleted and
            // saved for the next sync. Otherwise it exists only locally, and its local id goes to
            // BooleanResultTask.
            if (media.getMediaId() != null) {
                media.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                MediaSaver.saveFacilityAuditItemMedia(activity, media, callbacks);
            } else {
                LogManager.logAction("Delete  Media File in offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
                new BooleanResultTask(callbacks).execute(new Long[]{media.getId()});
            }
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }

    public static void createMediaAssetFileOffline(final BaseToolbarActivity activity, final RemoteMedia media,
                                              final MediaSaveListener callbacks) {
        // Same steps as createMediaFileOffline, but permission is checked against the owning
        // asset. Rows go through AssetMediaSync, the asset media sync is queued, the assets media
        // URI is notified, and the listener may be null.
        if (media.getmAssets().getAuth().canCreate()) {
            media.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Create Media Assets File in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
            Context context = NMKApplication.getContext();
            ContentResolver cr = context.getContentResolver();
            SQLiteDatabase db = AuditDatabase.getInstance(context).getWritableDatabase();
            List<Long> mediaIds = null;
            db.beginTransaction();
            try {
                long localMediaId = MediaSaver.insertMediaContent(db, media.getMediaContent());

                media.setCreatedAt(DateUtils.now());
                media.setMediaContentId(localMediaId);

                ArrayList<RemoteMedia> mediaList = new ArrayList<>();
                mediaList.add(media);

                mediaIds = AssetMediaSync.insertAll(mediaList);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (mediaIds != null && mediaIds.size() > 0) {
                Long mediaId = mediaIds.get(0);
                media.setId(mediaId);
                SyncHelpers.enqueueAssetMediaSync(context, mediaId);

                cr.notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
                if (callbacks != null) {
                    callbacks.onMediaAdded(media);
                }
            }
        }
    }
}
