/*
 * Defines the SQLite schema for the camedia table, which mirrors AssetMediaTable column for column
 * except that FK_ASSET_ID is replaced by two link columns, FK_CA_ID and LOCAL_FK_CA_ID. Neither
 * link is a foreign key, so SQLite neither checks them nor deletes these rows along with a parent.
 * Only MEDIA_CONTENT_ID references another table, mediaContent.
 */
package app.database.tables;

public class CaMediaTable {

	public static final String TABLE_NAME = "camedia";
	public static final String _ID = "camedia__id";
	/**
	 * Defaults to 15 when an insert omits it.
	 */
	public static final String AUTH = "camedia_auth";
	public static final String CREATED_AT = "camedia_createdAt";
	public static final String UPDATED_AT = "camedia_updatedAt";
	public static final String SYNC_STATUS = "camedia_syncStatus";
	public static final String IS_DELETED = "camedia_isDeleted";
	public static final String FK_CA_ID = "camedia_fkCaId";
	public static final String LOCAL_FK_CA_ID = "camedia_localfkCaId";
	public static final String MEDIA_ID = "camedia_mediaId";
	/**
	 * Not null: an insert without a name fails with a constraint error.
	 */
	public static final String NAME = "camedia_name";
	public static final String CONTENT_TYPE = "camedia_contentType";
	public static final String CONTENT = "camedia_content";
	public static final String IS_DESTROY = "camedia_isDestroy";
	public static final String IS_NAME_UPDATE_ONLY = "camedia_mIsOnluNameUpdate";
	public static final String ORIGINAL_URL = "camedia_originalUrl";
	public static final String THUMBNAIL_URL = "camedia_thumbnailUrl";
	public static final String BIG_THUMBNAIL_URL = "camedia_bigThumbnailUrl";
	public static final String FILE_TYPE = "camedia_fileType";
	public static final String URL = "camedia_url";
	public static final String MEDIA_CONTENT_ID = "camedia_mediaContentId";


	/**
	 * With SQLite foreign keys on, MEDIA_CONTENT_ID must match an existing mediaContent__id or be
	 * NULL. The referenced row cannot be deleted while a row here still points to it.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, "
			+ AUTH + " integer default 15, "
			+ CREATED_AT + " text,"
			+ UPDATED_AT + " text,"
			+ SYNC_STATUS + " integer not null default 0,"
			+ IS_DELETED + " integer not null default 0,"
			+ FK_CA_ID + " integer, "
			+ LOCAL_FK_CA_ID + " integer, "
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
			+ " ("
			+ "mediaContent__id"
			+ ")" + ");";


	/**
	 * Same 20 names in the order of the create statement.
	 */
	public static String[] ALL_COLUMNS = {
			_ID,
			AUTH,
			CREATED_AT,
			UPDATED_AT,
			SYNC_STATUS,
			IS_DELETED,
			FK_CA_ID,
			LOCAL_FK_CA_ID,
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
}
