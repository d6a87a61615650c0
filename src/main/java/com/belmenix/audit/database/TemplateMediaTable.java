/*
 * Defines the SQLite schema for template media rows and offers one helper that deletes media by
 * template item. Each row links to a template item through FK_TEMPLATE_ITEM_ID, a plain integer
 * with no constraint, and to a mediaContent row through MEDIA_CONTENT_ID, which does carry a
 * reference. deletAllContent goes through the shared AuditDatabase instance, so the table made by
 * onCreate must exist before it is called.
 */
package com.belmenix.audit.database;

import app.database.tables.AuditDatabase;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TemplateMediaTable {
	public static final String TABLE_NAME = "templatemedia";
	public static final String _ID = "templatemedia__id";
	public static final String FK_TEMPLATE_ITEM_ID = "templatemedia_fkTemplateItemId";
	public static final String MEDIA_ID = "templatemedia_mediaId";
	public static final String MEDIA_CONTENT_ID = "templatemedia_mediaContentId";
	public static final String NAME = "templatemedia_name";
	public static final String CONTENT_TYPE = "templatemedia_contentType";
	public static final String CONTENT = "templatemedia_content";
	public static final String IS_DESTROY = "templatemedia_isDestroy";
	public static final String IS_NAME_UPDATE_ONLY = "templatemedia_mIsOnluNameUpdate";
	public static final String ORIGINAL_URL = "templatemedia_originalUrl";
	public static final String THUMBNAIL_URL = "templatemedia_thumbnailUrl";
	public static final String BIG_THUMBNAIL_URL = "templatemedia_bigThumbnailUrl";
	public static final String FILE_TYPE = "templatemedia_fileType";
	public static final String URL = "templatemedia_url";
	public static final String SYNC_STATUS = "templatemedia_syncStatus";
	public static final String IS_DELETED = "templatemedia_isDeleted";
	public static final String UPDATED_AT = "templatemedia_updatedAt";
	public static final String CREATED_AT = "templatemedia_createdAt";

	public static final String AUTH = "templatemedia_auth";

	public static String[] ALL_COLUMNS = new String[] { _ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
			FK_TEMPLATE_ITEM_ID, MEDIA_ID, NAME, CONTENT_TYPE, CONTENT, IS_DESTROY, IS_NAME_UPDATE_ONLY, ORIGINAL_URL,
			THUMBNAIL_URL, BIG_THUMBNAIL_URL, FILE_TYPE, URL, MEDIA_CONTENT_ID };

	/**
	 * NAME is not null, so an insert without a name fails. The mediaContent reference names its
	 * table and column as literals and has no ON DELETE action, so when foreign keys are enforced,
	 * deleting content that media rows still point to is refused.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + 
    		_ID + " integer primary key autoincrement, " + 
    		AUTH + " integer default 15, " + 
    		CREATED_AT + " text," +
    		UPDATED_AT + " text," +
    		SYNC_STATUS + " integer not null default 0,"
    		+ IS_DELETED + " integer not null default 0,"
    		+ FK_TEMPLATE_ITEM_ID + " integer, " + MEDIA_ID + " integer,"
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
    		+ MEDIA_CONTENT_ID +" integer references mediaContent (mediaContent__id"
    		+ ")"+ ");";

	public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);	
	  }
	
	
	/**
	 * Removes every media row whose FK_TEMPLATE_ITEM_ID equals itemId, passing the id as a bound
	 * argument. When compared with the integer column, SQLite converts a numeric string, so "42"
	 * matches rows storing 42. A null itemId matches nothing, because = NULL is never true, and no
	 * row count is returned to the caller.
	 */
	public static void deletAllContent(Context context, String itemId) {
			SQLiteDatabase db = AuditDatabase.getInstance(context).getReadableDatabase();
			String sql = "DELETE FROM " + TemplateMediaTable.TABLE_NAME +" WHERE " + TemplateMediaTable.FK_TEMPLATE_ITEM_ID +
					" = ?";
			db.execSQL(sql, new Object[] { itemId });
		
	}
}
