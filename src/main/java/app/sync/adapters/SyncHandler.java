package app.sync.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * The abstract class which all sync handler classes derive from. Defines the
 * <code>applyChanges</code> method for saving changes to the database and the shared
 * conversion of remote objects to content values.
 *
 * @param <T> the remote object type this sync handler will handle
 */
public abstract class SyncHandler<T extends RemoteObject> {

    /**
     * Set by the constructor. applyChanges receives its own context argument instead of using this
     * field.
     */
    public Context mContext;

    public SyncHandler(Context context) {
        mContext = context;
    }

    /**
     * Must be overridden to determine whether the given remoteObject should be stored in
     * the database, typically by comparing the local timestamp with the remote timestamp.
     *
     * @param remoteObject the remote object to check
     * @param localObject  the result cursor at the matching local object
     * @return true if the remote object needs sync with local
     */
    public abstract boolean needsSync(T remoteObject, Cursor localObject);

    /**
     * Apply changes to the database.
     *
     * @param context the context under which the changes will be applied
     * @param created created remote objects.
     * @param updated updated remote objects.
     * @param deleted ids of deleted objects.
     */
    public abstract void applyChanges(Context context, List<T> created,
                                      List<T> updated, List<Long> deleted);

    /**
     * Convert a remote object to database content values. This is not Gson serialization, but an
     * implementation-dependent conversion of the object fields to fields in a ContentValues instance.
     * Useful for persisting the object in the database.
     *
     * @param remoteObject the remote object to convert
     * @return the ContentValues instance representing the object
     */
    public ContentValues toContentValues(T remoteObject) {
        // A new instance is created per call, so values built for one object share no state with
        // another. The remote object decides which columns are filled.
        ContentValues contentValues = new ContentValues();
        remoteObject.populateContentValues(contentValues);
        return contentValues;
    }
}
