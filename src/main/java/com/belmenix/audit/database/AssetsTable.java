/*
 * Defines the SQLite schema for assets and one lookup by the server-side asset id. The constants
 * name the columns, and the create statement declares references from each asset to an audit item
 * and to a facility. getAssetsByID opens a readable database through AuditDatabase, queries on
 * ASSETS_ID and wraps the first matching row in a RemoteAsset.
 */
package com.belmenix.audit.database;

import app.database.tables.AuditDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteAsset;

public class AssetsTable {
    public static final String TABLE_NAME = "assets";
    public static final String _ID = TABLE_NAME + "__id";
    public static final String AUTH = TABLE_NAME + "_auth";
    public static final String _TITLE = TABLE_NAME + "__title";
    public static final String _DESCRIPTION = TABLE_NAME + "__description";
    public static final String _UPDATED_AT = TABLE_NAME + "_updatedAt";
    public static final String _CREATED_AT = TABLE_NAME + "_createdAt";
    public static final String _CODE = TABLE_NAME + "_code";

    public static final String _CREATED_BY_ID = TABLE_NAME + "_created_by_id";
    public static final String LOCAL_FCILTYT_ID = TABLE_NAME + "_localFacilityID";
    public static final String ASSETS_ID = TABLE_NAME + "_assetsID";
    public static final String _URL = TABLE_NAME + "_url";
    public static final String PAGE = TABLE_NAME + "_page";

    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";

    public static final String LOCAL_ITEMS_AUDIT_ID = TABLE_NAME + "_localItemAuditId";


	/**
	 * ASSETS_ID is unique, so SQLite rejects a second row with the same remote id but still allows
	 * many rows where it is null. LOCAL_ITEMS_AUDIT_ID points at the audit item key and
	 * LOCAL_FCILTYT_ID at the facility key. SYNC_STATUS and IS_DELETED default to 0.
	 */
	private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + AUTH + " integer default 15, "
                    + _TITLE + " text, "
                    + _DESCRIPTION + " text,"
                    + _UPDATED_AT + " text,"
                    + _CREATED_AT + " text,"
                    + SYNC_STATUS + " integer not null default 0,"
                    + IS_DELETED + " integer not null default 0,"

                    + _CODE + " text,"
                    + _CREATED_BY_ID + " integer, "
                    + LOCAL_FCILTYT_ID + " integer, "
                    + ASSETS_ID + " integer unique, "
                    + _URL + " text,"
                    + PAGE + " integer,"

                    + LOCAL_ITEMS_AUDIT_ID + " integer, "
                    + " FOREIGN KEY (" + LOCAL_ITEMS_AUDIT_ID + ") REFERENCES "
                        + AuditItemTable.TABLE_NAME + " (" + AuditItemTable._ID + ") ON DELETE CASCADE"

                    + " FOREIGN KEY (" + LOCAL_FCILTYT_ID + ") REFERENCES "
                        + "facility" + " (" + "facility__id" + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * Lists all 15 columns, but not in create order: AUTH and ASSETS_ID come near the end. Read
	 * cursor values built from this array by column name, not by their position in the schema.
	 */
	public static String[] ALL_COLUMNS = {
			_ID,
            _TITLE,
            _DESCRIPTION,
            _UPDATED_AT,
            _CREATED_AT,

            _CODE,
            _CREATED_BY_ID,
			_URL,
            SYNC_STATUS,
            IS_DELETED,

            LOCAL_FCILTYT_ID,
            LOCAL_ITEMS_AUDIT_ID,
            AUTH,
            ASSETS_ID,
            PAGE
	};

	/**
	 * Runs the create statement with no existence check, so a second run on the same database
	 * throws.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

    // returns an empty asset when no row matches the remote id
    public static RemoteAsset getAssetsByID (Long id, Context context) {
        AuditDatabase nmkDatabaseHelper = AuditDatabase.getInstance(context);
        SQLiteDatabase db = nmkDatabaseHelper.getReadableDatabase();
        // A null projection returns every column. Because ASSETS_ID is unique, at most one row
        // matches. The try-with-resources closes the cursor on both return paths. For id 42 the
        // selection is "assets_assetsID=?" with the argument "42".
        try (Cursor cursor = db.query(AssetsTable.TABLE_NAME,
                null, AssetsTable.ASSETS_ID + "=?", new String[] {String.valueOf(id)}, null, null, null) ) {
            if (cursor.moveToFirst()) {
                return new RemoteAsset(cursor);
            } else {
                return new RemoteAsset();
            }
        }
    }

	
}
