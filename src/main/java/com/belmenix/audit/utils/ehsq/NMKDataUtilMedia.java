/*
 * Saves, edits, renames and deletes media records for three kinds of owner: audit items, assets
 * and corrective actions. Each kind has its own table URI, synchronizer, upload-queue method and
 * callback method. The create methods store the media's content row and the media row inside one
 * SQLite transaction, then queue the new id for upload, notify observers of the matching URI and
 * fire the callback. The update methods write through the ContentResolver and queue an upload only
 * when the media is QUEUED_TO_SYNC. Renames and deletes run task classes and report back from
 * onPostExecute.
 */
package com.belmenix.audit.utils.ehsq;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.MediaCaCallbacks;
import com.belmenix.audit.callbacks.MediaCallbacks;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.MediaAssetsSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaCASynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaSynchronizer;
import com.belmenix.audit.tasks.DeleteAssetsMediaTask;
import com.belmenix.audit.tasks.DeleteCAMediaTask;
import com.belmenix.audit.tasks.DeleteMediaTask;
import com.belmenix.audit.tasks.UpdateAssetsMediaNameTask;
import com.belmenix.audit.tasks.UpdateCAMediaNameTask;
import com.belmenix.audit.tasks.UpdateMediaNameTask;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only, with no fields; all state lives in the database, the upload queue and the
 * passed RemoteMedia, which the create and update methods change in place.
 */
public class NMKDataUtilMedia {
    /**
     * Create the media to add to an audit item
     *
     * @param act
     * @param media
     */
    public static void createMedia(final BaseActivity act, RemoteMedia media, final MediaCallbacks callbacks) {
        // The application context is used for the database, resolver and queue, so these calls do
        // not depend on the activity's lifecycle.
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();
        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();
        List<Long> ids = null;
        // If anything in the try throws, setTransactionSuccessful is skipped and endTransaction in
        // the finally rolls back the content row written through this database; the exception then
        // leaves the method uncaught.
        db.beginTransaction();
        try {
            // The content row must exist first so its row id can be stored on the media before the
            // media row is written.
            long mediaContentId = insertMediaContent(db, media.getMediaContent());
            media.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            media.setMediaContentId(mediaContentId);
            List<RemoteMedia> mediasToSave = new ArrayList<>();
            mediasToSave.add(media);
            // A one-element list goes through the synchronizer's bulk insert; the returned list
            // holds ids for the saved medias, so only its first entry matters here.
            ids = MediaSynchronizer.doBulkInsertOptimised(mediasToSave);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // With a null or empty id list nothing is queued, no observer is notified and the callback
        // never fires, so the caller gets no signal.
        if (ids != null && ids.size() > 0) {
            // The first returned id becomes the media's own id and is also the key handed to the
            // upload queue.
            Long serverId = ids.get(0);
            media.setId(serverId);
            UploadQueue.addMedia(ctx, serverId);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);

            // Callbacks are optional for creation; a null value just skips the notice.
            if (callbacks != null) {
                callbacks.onMediaCreated(media);
            }
        }
    }

    /**
     * Create the media to add of a asset
     *
     * @param act
     * @param media
     */
    public static void createAssetsMedia(final BaseActivity act, RemoteMedia media, final MediaCallbacks callbacks) {
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();
        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();
        List<Long> ids = null;

        db.beginTransaction();
        try {
            long mediaContentId = insertMediaContent(db, media.getMediaContent());
            media.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            media.setMediaContentId(mediaContentId);
            List<RemoteMedia> mediasToSave = new ArrayList<>();
            mediasToSave.add(media);

            // Same flow as createMedia, but the asset synchronizer, asset upload queue and
            // ASSETS_MEDIA_TABLE_URI are used.
            ids = MediaAssetsSynchronizer.doBulkInsertOptimised(mediasToSave);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (ids != null && ids.size() > 0) {
            Long serverId = ids.get(0);
            media.setId(serverId);
            UploadQueue.addAssetMedia(ctx, serverId);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
            if (callbacks != null)
                callbacks.onMediaCreated(media);
        }
    }

    /**
     * Create the media to add to an correctiveAction
     *
     * @param act
     * @param media
     */
    public static void createCAMedia(final BaseActivity act, RemoteMedia media, final MediaCaCallbacks callbacks) {
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();
        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();
        List<Long> ids = null;
        db.beginTransaction();
        try {
            long mediaContentId = insertMediaContent(db, media.getMediaContent());
            media.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            media.setMediaContentId(mediaContentId);
            List<RemoteMedia> mediasToSave = new ArrayList<>();
            mediasToSave.add(media);
            // Corrective-action variant: rows go through MediaCASynchronizer, the id goes to the
            // corrective-action upload queue, and CA_MEDIA_TABLE_URI is notified.
            ids = MediaCASynchronizer.doBulkInsertOptimised(mediasToSave);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (ids != null && ids.size() > 0) {
            Long serverId = ids.get(0);
            media.setId(serverId);
            UploadQueue.addCorrectiveActionMedia(ctx, serverId);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null);
            if (callbacks != null)
                callbacks.onMediaCorrectiveActionCreated(media);
        }
    }

	/*
     * UPDATE
	 */


    public static void updateMedia(BaseActivity act, RemoteMedia media, final MediaCallbacks callbacks) {
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();

        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();

        try {
            // Handle case where we add a media before we run the sync for that media
            if (media.getMediaContent() != null && media.getMediaContent().getId() == null) {
                long id = insertMediaContent(db, media.getMediaContent());
                media.setMediaContentId(id);
            }

            // Only updatedAt is refreshed here; createdAt keeps whatever value the media already
            // holds.
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            ContentValues cv = new ContentValues();

            media.populateContentValues(cv);
            // The media_mediaId entry is removed from the values, so the update leaves that column
            // as it is stored.
            cv.remove("media_mediaId");

            // Matches on media__id; String.valueOf of a null Long yields the text null, which the
            // query compares as a plain string.
            contentResolver.update(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                    cv,
                    "media__id = ?", new String[] { String.valueOf(media.getId()) }
            );

            // Media in any other sync status is saved locally but not queued for upload.
            if (media.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addMedia(ctx, media.getId());
            }

            // Notify observers that the media changed
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
            // Unlike the create methods, callbacks is not null-checked; a null value throws here,
            // after the row is saved, and the exception is handled by the catch below.
            callbacks.onMediaUpdated(media);

        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including the RuntimeException from insertMediaContent, ends here;
            // the method returns normally and shows a long toast only when an activity was given.
            if (act != null) Toast.makeText(act, act.getString(R.string.error_save_audit_item), Toast.LENGTH_LONG).show();
        }
    }


    public static void updateAssetsMedia(BaseActivity act, RemoteMedia media, final MediaCallbacks callbacks) {
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();

        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();

        try {
            // Handle case where we add a media before we run the sync for that media
            if (media.getMediaContent() != null && media.getMediaContent().getId() == null) {
                long id = insertMediaContent(db, media.getMediaContent());
                media.setMediaContentId(id);
            }

            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            ContentValues cv = new ContentValues();

            media.populateContentValues(cv);
            // Asset table columns carry the assetmedia_ prefix, so both the removed key and the
            // selection column differ from the audit item version.
            cv.remove("assetmedia_mediaId");

            contentResolver.update(
                    NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI,
                    cv,
                    "assetmedia__id = ?", new String[]{String.valueOf(media.getId())}
            );

            if (media.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addAssetMedia(ctx, media.getId());
            }
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
            callbacks.onMediaUpdated(media);

        } catch (Exception e) {
            // The asset and corrective-action updates only print the stack trace; no toast is
            // shown.
            e.printStackTrace();
        }
    }

    public static void updateCAMedia(BaseActivity act, RemoteMedia media, final MediaCaCallbacks callbacks) {
        final Context ctx = NMKApplication.getContext();
        final ContentResolver contentResolver = ctx.getContentResolver();

        SQLiteDatabase db = AuditDatabase.getInstance(ctx)
                .getWritableDatabase();
        try {
            // Handle case where we add a media before we run the sync for that media
            if (media.getMediaContent() != null && media.getMediaContent().getId() == null) {
                long id = insertMediaContent(db, media.getMediaContent());
                media.setMediaContentId(id);
            }
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            ContentValues cv = new ContentValues();

            media.populateContentValues(cv);
            // The camedia_mediaId entry is removed from the values, so the update leaves that
            // column as it is stored.
            cv.remove("camedia_mediaId");

            contentResolver.update(
                    NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI,
                    cv,
                    "camedia__id = ?", new String[]{String.valueOf(media.getId())}
            );

            if (media.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addCorrectiveActionMedia(ctx, media.getId());
            }
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null);
            callbacks.onMediaCorrectiveActionUpdated(media);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void updateMediaName(final BaseActivity act, final RemoteMedia media, final MediaCallbacks callbacks) {
        // The rename work runs in UpdateMediaNameTask; this subclass only handles the result,
        // which arrives through onPostExecute.
        new UpdateMediaNameTask() {
            @Override
            protected void onPostExecute(RemoteMedia media) {
                // The task's own onPostExecute runs first, before the callback sees the result.
                super.onPostExecute(media);
                // A null result is treated as failure: audit item media show the save-error toast
                // when an activity was given, otherwise nothing happens.
                if (media != null) {
                    if (callbacks != null) callbacks.onMediaUpdated(media);
                } else if (act != null) {
                    Toast.makeText(act, act.getString(R.string.error_save_audit_item),
                            Toast.LENGTH_LONG).show();
                }
            }
        }.execute(media);
    }

    public static void updateAssetsMediaName(final BaseActivity act, final RemoteMedia media, final MediaCallbacks callbacks) {
        new UpdateAssetsMediaNameTask() {
            @Override
            protected void onPostExecute(RemoteMedia media) {
                super.onPostExecute(media);
                // On a null result the asset rename shows no toast and fires no callback.
                if (media != null) {
                    if (callbacks != null) callbacks.onMediaUpdated(media);
                }
            }
        }.execute(media);
    }

    public static void updateCAMediaName(final BaseActivity act, final RemoteMedia media, final MediaCaCallbacks callbacks) {
        new UpdateCAMediaNameTask() {
            @Override
            protected void onPostExecute(RemoteMedia media) {
                super.onPostExecute(media);
                // On a null result the corrective-action rename also stays silent.
                if (media != null) {
                    if (callbacks != null) callbacks.onMediaCorrectiveActionUpdated(media);
                }
            }
        }.execute(media);
    }

    public static void deleteMedia(final Long id, final MediaCallbacks callbacks) {
        // The task deletes by id, and its Boolean result is passed unchanged to onMediaDeleted,
        // which also learns of failures.
        new DeleteMediaTask() {
            @Override
            protected void onPostExecute(Boolean deleted) {
                super.onPostExecute(deleted);
                if (callbacks != null) {
                    callbacks.onMediaDeleted(deleted);
                }
            }
        }.execute(id);
    }

    public static void deleteAssetsMedia(final Long id, final MediaCallbacks callbacks) {
        // Deletes asset media by id through DeleteAssetsMediaTask and passes its Boolean result
        // straight to onMediaDeleted.
        new DeleteAssetsMediaTask() {
            @Override
            protected void onPostExecute(Boolean deleted) {
                super.onPostExecute(deleted);
                if (callbacks != null) {
                    callbacks.onMediaDeleted(deleted);
                }
            }
        }.execute(id);
    }

    public static void deleteCAMedia(final Long id, final MediaCaCallbacks callbacks) {
        new DeleteCAMediaTask() {
            @Override
            protected void onPostExecute(Boolean deleted) {
                super.onPostExecute(deleted);
                if (callbacks != null) {
                    // The corrective-action callback method is called by its declared name,
                    // onMediaCorrectiveActioneleted.
                    callbacks.onMediaCorrectiveActioneleted(deleted);
                }
            }
        }.execute(id);
    }

    /**
     * Writes straight to the mediaContent table through the given database rather than the content
     * provider, so the insert belongs to any transaction the caller has open.
     */
    private static long insertMediaContent(SQLiteDatabase db, MediaContent mediaContent) {
        ContentValues values = new ContentValues();
        mediaContent.populateContentValues(values);
        // SQLiteDatabase.insert returns the new row id, or -1 on error; a returned 12, for
        // example, becomes the media's content id in the caller.
        long mediaContentRowId = db.insert("mediaContent", null, values);

        // A negative id becomes a RuntimeException, which makes the create methods roll back and
        // the update methods show or log an error.
        if (mediaContentRowId < 0) {
            throw new RuntimeException("Cannot insert MediaContent entry");
        }

        return mediaContentRowId;
    }
}
