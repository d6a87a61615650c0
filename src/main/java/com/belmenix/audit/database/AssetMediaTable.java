/*
 * Defines the SQLite schema for media attached to assets: one constant per column name, a create
 * statement built from those constants, and a column list for queries. Every column name is the
 * table name plus a suffix, so a join with other tables in this package gets no clashing names.
 * onCreate is the only method, and it runs the create statement on the database it is handed.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class AssetMediaTable {

	public static final String TABLE_NAME = "assetmedia";

	/**
	 * The constant adds a second underscore, giving "assetmedia__id"; this is the autoincrement
	 * row key that SQLite fills in on insert.
	 */
	public static final String _ID = TABLE_NAME + "__id";
	public static final String AUTH = TABLE_NAME + "_auth";
    public static final String CREATED_AT = TABLE_NAME + "_createdAt";
    public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";

    public static final String FK_ASSET_ID = TABLE_NAME + "_fkAssetId" ;
	public static final String MEDIA_ID = TABLE_NAME + "_mediaId";
	public static final String NAME = TABLE_NAME + "_name";
	public static final String CONTENT_TYPE = TABLE_NAME + "_contentType";

    public static final String CONTENT = TABLE_NAME + "_content";
    public static final String IS_DESTROY = TABLE_NAME + "_isDestroy";
	/**
	 * The stored column name is "assetmedia_mIsOnluNameUpdate", not the constant's name, so raw
	 * SQL should go through this constant.
	 */
	public static final String IS_NAME_UPDATE_ONLY = TABLE_NAME + "_mIsOnluNameUpdate";
	public static final String ORIGINAL_URL = TABLE_NAME + "_originalUrl";
    public static final String THUMBNAIL_URL = TABLE_NAME + "_thumbnailUrl";
    public static final String BIG_THUMBNAIL_URL = TABLE_NAME + "_bigThumbnailUrl";
    public static final String FILE_TYPE = TABLE_NAME + "_fileType";
    public static final String URL = TABLE_NAME + "_url";
    public static final String MEDIA_CONTENT_ID = TABLE_NAME + "_mediaContentId";

	/**
	 * NAME is not null, so an insert without a name fails. SYNC_STATUS and IS_DELETED become 0
	 * when left out. MEDIA_CONTENT_ID refers to the key of the mediaContent table.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" 
                + _ID + " integer primary key autoincrement, "	
                + AUTH + " integer default 15, "
                + CREATED_AT + " text,"
                + UPDATED_AT + " text,"
                + SYNC_STATUS + " integer not null default 0,"
                + IS_DELETED + " integer not null default 0,"

                + FK_ASSET_ID + " integer, "
                + MEDIA_ID + " integer,"
                + NAME + " text not null,"
                + CONTENT_TYPE + " text,"

                + CONTENT + " text,"
                + IS_DESTROY + " integer,"
                + IS_NAME_UPDATE_ONLY + " integer,"
                + ORIGINAL_URL + " text,"
                + THUMBNAIL_URL + " text,"
                + BIG_THUMBNAIL_URL + " text,"
                + FILE_TYPE + " text,"
                + URL + " text,"

                + MEDIA_CONTENT_ID + " integer references "
                + "mediaContent"
                + " (" + "mediaContent__id" + ")"
			+ ");";

	/**
	 * Holds all 19 columns in the same order as the create statement, so indexes in a cursor built
	 * from this array match the schema.
	 */
	public static String[] ALL_COLUMNS = {
			_ID,
			AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
			
			FK_ASSET_ID,
			MEDIA_ID,
			NAME,
			CONTENT_TYPE,

            CONTENT,
            IS_DESTROY,
			IS_NAME_UPDATE_ONLY,
			ORIGINAL_URL,
            THUMBNAIL_URL,
            BIG_THUMBNAIL_URL,
            FILE_TYPE,
            URL,

            MEDIA_CONTENT_ID
	};

	/**
	 * Uses a plain create table with no existence check, so running it on a database that already
	 * has this table throws; call it once on a fresh database.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
}
