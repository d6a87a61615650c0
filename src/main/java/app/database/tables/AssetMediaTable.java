/*
 * Defines the SQLite schema for media rows attached to an asset: "assetmedia_" column constants, a
 * create statement, and a projection array in the same order. A row names its asset through
 * FK_ASSET_ID, which carries no foreign-key constraint, and may point at a mediaContent row
 * through MEDIA_CONTENT_ID, which does.
 */
package app.database.tables;

public class AssetMediaTable {

	public static final String TABLE_NAME = "assetmedia";
	public static final String _ID = "assetmedia__id";
	/**
	 * Defaults to 15 when an insert leaves it out.
	 */
	public static final String AUTH = "assetmedia_auth";
	public static final String CREATED_AT = "assetmedia_createdAt";
	public static final String UPDATED_AT = "assetmedia_updatedAt";
	public static final String SYNC_STATUS = "assetmedia_syncStatus";
	public static final String IS_DELETED = "assetmedia_isDeleted";
	public static final String FK_ASSET_ID = "assetmedia_fkAssetId";
	public static final String MEDIA_ID = "assetmedia_mediaId";
	public static final String NAME = "assetmedia_name";
	public static final String CONTENT_TYPE = "assetmedia_contentType";
	public static final String CONTENT = "assetmedia_content";
	public static final String IS_DESTROY = "assetmedia_isDestroy";
	public static final String IS_NAME_UPDATE_ONLY = "assetmedia_mIsOnluNameUpdate";
	public static final String ORIGINAL_URL = "assetmedia_originalUrl";
	public static final String THUMBNAIL_URL = "assetmedia_thumbnailUrl";
	public static final String BIG_THUMBNAIL_URL = "assetmedia_bigThumbnailUrl";
	public static final String FILE_TYPE = "assetmedia_fileType";
	public static final String URL = "assetmedia_url";
	public static final String MEDIA_CONTENT_ID = "assetmedia_mediaContentId";

	/**
	 * NAME is not null, so an insert without a name fails. MEDIA_CONTENT_ID has no ON DELETE
	 * action, so while SQLite foreign keys are enabled, deleting a mediaContent row still
	 * referenced here is rejected.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME
			+ "(" + _ID + " integer primary key autoincrement, "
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
			+ "mediaContent" + " ("
			+ "mediaContent__id" + ")"
			+ ");";

	/**
	 * Same 19 names in the order of the create statement.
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
}
