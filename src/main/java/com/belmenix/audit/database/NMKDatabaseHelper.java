/*
 * Opens the single belmenix.db SQLite database through SQLiteOpenHelper, creating each table
 * class's schema on first use and migrating existing files on upgrade. getInstance returns one
 * shared helper built from the application context. onOpen turns on foreign key enforcement for
 * writable connections. Databases older than version 34 have their listed tables dropped and
 * rebuilt, while versions 34 to 39 run each step method in turn up to 40. The 36-to-37 step moves
 * pending base64 media out of four media tables into files on disk, recorded in the mediaContent
 * table.
 */
package com.belmenix.audit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.utils.ehsq.NMKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NMKDatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "belmenix.db";
    /**
     * Must equal the last case handled in onUpgrade; raising it needs a new step method and a
     * matching case, or existing installs get the version bump without the schema change.
     */
    private static final int DATABASE_VERSION = 40;

    private static NMKDatabaseHelper mInstance;
    /**
     * Application context kept for the helper's lifetime, used during upgrades to find the media
     * and cache directories.
     */
    private Context mContext;

    NMKDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lazily creates the shared helper from ctx.getApplicationContext(), so a passed-in activity
     * is not retained; later calls ignore ctx and return the same instance.
     */
    public static NMKDatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new NMKDatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign keys off per connection, so this runs on every open. It makes the
        // ON DELETE CASCADE from corrective_action to auditItem and the mediaContent references
        // take effect. Read-only connections are skipped.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs each table class's plain create statement on a new database in this order.
        TemplateTable.onCreate(database);
        TemplateCustomFieldTable.onCreate(database);
        TemplateItemTable.onCreate(database);
        FacilityTable.onCreate(database);
        AuditTable.onCreate(database);
        AuditCustomFieldTable.onCreate(database);
        AuditItemTable.onCreate(database);
        UserTable.onCreate(database);
        CompanyTable.onCreate(database);
        CorrectiveActionTable.onCreate(database);
        MediaTable.onCreate(database);
        AssetsTable.onCreate(database);
        StatusTable.onCreate(database);
        TemplateMediaTable.onCreate(database);
        AssetMediaTable.onCreate(database);
        TaskTable.onCreate(database);
        CAMediaTable.onCreate(database);
        GroupTable.onCreate(database);
        MediaContentTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 36 enters case 36 and, with no break between cases, runs 36to37,
        // 37to38, 38to39 and 39to40 before stopping at case 40. Anything below 34 loses its data
        // instead.
        if(oldVersion < 34){
            Log.e(NMKDatabaseHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + ", which will destroy all data");
            // Drops first so the plain create statements in onCreate do not meet tables of the
            // same names.
            dropAllTables(db);
            onCreate(db);
        } else switch (oldVersion) {
            case 34:
                upgrade34to35(db);
            case 35:
                upgrade35to36(db);
            case 36:
                upgrade36to37(db);
            case 37:
                upgrade37to38(db);
            case 38:
                upgrade38to39(db);
            case 39:
                upgrade39to40(db);
            case 40:
                break;
        }
    }

    /**
     * Delegates to the base class, which throws for any downgrade, so opening this file with an
     * older schema version fails rather than migrating.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    private void dropAllTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS template");
        db.execSQL("DROP TABLE IF EXISTS templateItem");
        db.execSQL("DROP TABLE IF EXISTS " + FacilityTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS audit");
        db.execSQL("DROP TABLE IF EXISTS auditItem");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS company");
        db.execSQL("DROP TABLE IF EXISTS "+CorrectiveActionTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+MediaTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS " + StatusTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS templatemedia");
        db.execSQL("DROP TABLE IF EXISTS assetmedia");
        db.execSQL("DROP TABLE IF EXISTS tasks");
        db.execSQL("DROP TABLE IF EXISTS camedia");
        db.execSQL("DROP TABLE IF EXISTS " + GroupTable.TABLE_NAME);
    }

    /**
     * Sets page to 1 on every existing group row.
     */
    private void upgrade34to35(SQLiteDatabase db) {
        db.execSQL("UPDATE " + GroupTable.TABLE_NAME
                + " SET " + GroupTable.PAGE + " = 1");
    }

    /**
     * Fills the missing local corrective-action key of each camedia row by finding the
     * corrective_action row whose server id equals camedia_fkCaId. A row with no match gets NULL
     * from the subquery, and rows already set are left alone.
     */
    private void upgrade35to36(SQLiteDatabase db) {
        db.execSQL("UPDATE camedia"
                        + " SET camedia_localfkCaId = (SELECT " + CorrectiveActionTable._ID + " FROM " + CorrectiveActionTable.TABLE_NAME + " WHERE " + CorrectiveActionTable.CORRECTIVE_ACTION_ID + " = camedia_fkCaId)"
                        + " WHERE camedia_localfkCaId IS NULL"
        );
    }

    /**
     * The mediaContent table must exist before the ALTER statements add columns referencing it,
     * and the media directory must exist before files are written into it.
     */
    private void upgrade36to37(SQLiteDatabase db) {
        MediaContentTable.onCreate(db);
        db.execSQL("ALTER TABLE " + MediaTable.TABLE_NAME + " ADD COLUMN " + MediaTable.MEDIA_CONTENT_ID + " INTEGER REFERENCES " + MediaContentTable.TABLE_NAME + " (" + MediaContentTable._ID + ")");
        db.execSQL("ALTER TABLE camedia ADD COLUMN camedia_mediaContentId INTEGER REFERENCES " + MediaContentTable.TABLE_NAME + " (" + MediaContentTable._ID + ")");
        db.execSQL("ALTER TABLE assetmedia ADD COLUMN assetmedia_mediaContentId INTEGER REFERENCES " + MediaContentTable.TABLE_NAME + " (" + MediaContentTable._ID + ")");
        db.execSQL("ALTER TABLE templatemedia ADD COLUMN templatemedia_mediaContentId INTEGER REFERENCES " + MediaContentTable.TABLE_NAME + " (" + MediaContentTable._ID + ")");
        NMKUtil.getMediaDir(mContext).mkdirs();
        upgrade36to37MediaContent(db, MediaTable.TABLE_NAME, MediaTable._ID, MediaTable.SYNC_STATUS, MediaTable.CONTENT, MediaTable.MEDIA_CONTENT_ID);
        upgrade36to37MediaContent(db, "camedia", "camedia__id", "camedia_syncStatus", "camedia_content", "camedia_mediaContentId");
        upgrade36to37MediaContent(db, "assetmedia", "assetmedia__id", "assetmedia_syncStatus", "assetmedia_content", "assetmedia_mediaContentId");
        upgrade36to37MediaContent(db, "templatemedia", "templatemedia__id", "templatemedia_syncStatus", "templatemedia_content", "templatemedia_mediaContentId");
        deleteBogusCacheFiles();
    }

    // Moves base64 content of unsynced rows into files referenced from the mediaContent table,
    // then clears the content column of the whole table.
    private void upgrade36to37MediaContent(SQLiteDatabase db, String tableName, String idColumnName, String syncStatusColumnName, String contentColumnName, String mediaContentIdColumnName) {
        // Converts only rows with a non-zero sync status and non-null content. For each such row,
        // it generates a new file name, writes the decoded bytes there, inserts a mediaContent row
        // for that path and stores the new id on the source row.
        try (Cursor cursor = db.query(tableName, new String[]{idColumnName, contentColumnName},
                syncStatusColumnName + "<> 0 AND " + contentColumnName + " IS NOT NULL",
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String content = cursor.getString(1);
                String path = NMKUtil.generateMediaFilename(mContext);
                base64ToFile(content, path);
                MediaContent mediaContent = new MediaContent(path);
                ContentValues cv = new ContentValues();
                mediaContent.populateContentValues(cv);
                long mediaContentId = db.insert(MediaContentTable.TABLE_NAME, null, cv);
                cv = new ContentValues();
                cv.put(mediaContentIdColumnName, mediaContentId);
                db.update(tableName, cv, idColumnName + " = ?", new String[]{"" + id});
            }
        }
        // Clears content on every row of the table, including synced rows that got no file, so no
        // base64 stays in the rows.
        ContentValues cv = new ContentValues();
        cv.put(contentColumnName, (String) null);
        db.update(tableName, cv, null, null);
    }

    private void upgrade37to38(SQLiteDatabase db) {
        // Adds the two custom field tables, then sets updatedAt to NULL on all template and audit
        // rows.
        TemplateCustomFieldTable.onCreate(db);
        AuditCustomFieldTable.onCreate(db);
        db.execSQL("UPDATE template SET template_updatedAt = NULL");
        db.execSQL("UPDATE audit SET audit_updatedAt = NULL");
    }

    private void upgrade38to39(SQLiteDatabase db){
        // Indexes the local template key of template items. A plain CREATE INDEX fails if the
        // index exists, so this relies on running only once, when passing through case 38.
        String index = "CREATE INDEX templateItem_localTemplateId ON templateItem (templateItem_localTemplateId);";
        db.execSQL(index);
    }
    
    /**
     * Rewrites assetmedia_fkAssetId from a server asset id to the local assets__id whose
     * assets_assetsID matches; unmatched rows become NULL. Running it twice would look up local
     * ids as server ids.
     */
    private void upgrade39to40(SQLiteDatabase db){
        String statement = "UPDATE assetmedia"
                + " SET assetmedia_fkAssetId = "
                + "(SELECT assets__id FROM assets WHERE assets_assetsID = assetmedia_fkAssetId)";
        db.execSQL(statement);
    }

    private static void base64ToFile(String base64, String path) {
        try {
            // Flag 0 is Base64.DEFAULT. An IOException from writing is rethrown unchecked and
            // escapes the upgrade step.
            byte[] bytes = Base64.decode(base64, 0);
            try (FileOutputStream fos = new FileOutputStream(path)) {
                fos.write(bytes);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks in the parent of the app's external cache directory and deletes plain files whose
     * names start with cache, leaving directories. It returns early when there is no external
     * cache directory or that directory has no parent.
     */
    private void deleteBogusCacheFiles() {
        File cacheDir = mContext.getExternalCacheDir();
        if (cacheDir == null || cacheDir.getParentFile() == null) return;
        for (File cache : cacheDir.getParentFile().listFiles()) {
            if (cache.getName().startsWith("cache")
                    && cache.isFile()) {
                cache.delete();
            }
        }
    }
}
