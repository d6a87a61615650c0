/*
 * Writes an edited RemoteMedia to local storage for three kinds of media: asset, corrective-action
 * and facility audit item. Each save method follows the same order: insert any new MediaContent
 * row directly into SQLite so its id can be stored on the media, stamp the update time, update the
 * media row through the content provider by its local id, queue a sync job if the media is
 * QUEUED_TO_SYNC, notify observers of the provider URI, and finally hand the media to the caller's
 * listener. Exceptions are caught and printed.
 */
package app.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.core.listeners.BaseToolbarActivity;
import app.database.tables.AuditDatabase;
import app.listeners.MediaListener;
import app.listeners.MediaSaveListener;
import app.support.AppUtils;
import app.sync.SyncHelpers;
import app.util.DateUtils;

public class MediaSaver {
    /**
     * Inserts a MediaContent row and returns its new row id; SQLiteDatabase.insert returns -1 on
     * failure, which is turned into a RuntimeException so callers never store an invalid id.
     */
    public static long insertMediaContent(SQLiteDatabase writable, MediaContent mediaContent) {
        ContentValues values1 = new ContentValues();
        mediaContent.populateContentValues(values1);
        long long1 = writable.insert("mediaContent", null, values1);
        if (long1 >= 0L) {
            return long1;
        } else {
            throw new RuntimeException("Cannot insert MediaContent entry");
        }
    }
    public static void saveAssetMedia(RemoteMedia remoteMedia, MediaSaveListener callbacks) {
        Context context = NMKApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        SQLiteDatabase sqLite = AuditDatabase.getInstance(context).getWritableDatabase();

            try {
                // Only content without an id is inserted, so content already saved is not
                // duplicated; the new row id links the media row to it.
                if (remoteMedia.getMediaContent() != null && remoteMedia.getMediaContent().getId() == null) {
                    long mediaContentId = insertMediaContent(sqLite, remoteMedia.getMediaContent());
                    remoteMedia.setMediaContentId(mediaContentId);
                }
                remoteMedia.setUpdatedAt(DateUtils.now());
                ContentValues values = new ContentValues();
                remoteMedia.populateContentValues(values);
                // The mediaId column is removed from the values, so the update leaves that stored
                // column as it is.
                values.remove("assetmedia_mediaId");
                Uri mediaUri = NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI;
                // Selects the row by the media's local id, bound as a string argument.
                contentResolver.update(mediaUri, values, "assetmedia__id = ?",
                        new String[]{String.valueOf(remoteMedia.getId())});

                if (remoteMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                    SyncHelpers.enqueueAssetMediaSync(context, remoteMedia.getId());
                }
                // Observers registered on the asset media URI are told that its data changed.
                contentResolver.notifyChange(mediaUri, null);
                callbacks.onMediaRemoved(remoteMedia);
            }
            catch (Exception e) {

                // Any failure, including the RuntimeException from insertMediaContent, is only
                // printed and the listener is not called; steps already done, such as the row
                // update, stay in place.
                e.printStackTrace();

            }

    }
    /**
     * Same sequence as saveAssetMedia but against the corrective-action media table, its camedia_
     * columns and its sync queue, reporting success through MediaListener.onMediaLoaded.
     */
    public static void saveCaMedia(RemoteMedia remoteMedia, MediaListener listener) {
        Context context = NMKApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        SQLiteDatabase sqLite = AuditDatabase.getInstance(context).getWritableDatabase();
            try {

                if (remoteMedia.getMediaContent() != null && remoteMedia.getMediaContent().getId() == null) {
                    long mediaContentId = insertMediaContent(sqLite, remoteMedia.getMediaContent());
                    remoteMedia.setMediaContentId(mediaContentId);
                }
                remoteMedia.setUpdatedAt(DateUtils.now());
                ContentValues values = new ContentValues();
                remoteMedia.populateContentValues(values);
                values.remove("camedia_mediaId");
                Uri mediaUri = NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI;
                contentResolver.update(mediaUri, values, "camedia__id = ?",
                        new String[]{String.valueOf(remoteMedia.getId())});
                if (remoteMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                    SyncHelpers.enqueueCorrectiveActionMediaSync(context, remoteMedia.getId());
                }
                contentResolver.notifyChange(mediaUri, null);
                listener.onMediaLoaded(remoteMedia);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Same sequence for facility audit item media; unlike the other two it also takes an activity
     * and, on failure, shows a long error toast on it when the activity is non-null.
     */
    public static void saveFacilityAuditItemMedia(BaseToolbarActivity activity, RemoteMedia remoteMedia, MediaSaveListener callback) {
        Context context = NMKApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        SQLiteDatabase sqLite = AuditDatabase.getInstance(context).getWritableDatabase();
            try {
                if (remoteMedia.getMediaContent() != null && remoteMedia.getMediaContent().getId() == null) {
                    long mediaContentId = insertMediaContent(sqLite, remoteMedia.getMediaContent());
                    remoteMedia.setMediaContentId(mediaContentId);
                }
                remoteMedia.setUpdatedAt(DateUtils.now());
                ContentValues values = new ContentValues();
                remoteMedia.populateContentValues(values);
                values.remove("media_mediaId");
                Uri mediaUri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI;
                contentResolver.update(mediaUri, values, "media__id = ?",
                        new String[]{String.valueOf(remoteMedia.getId())});

                if (remoteMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                    SyncHelpers.enqueueAuditItemMediaSync(context, remoteMedia.getId());
                }
                contentResolver.notifyChange(mediaUri, null);
                callback.onMediaRemoved(remoteMedia);
            } catch (Exception e) {
                e.printStackTrace();
                if (activity != null) {
                    AppUtils.showResourceToast(activity, R.string.error_save_audit_item,
                            activity, Toast.LENGTH_LONG);
                }
            }
    }

}
