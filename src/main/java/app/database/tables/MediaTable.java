/*
 * Describes the local media table: prefixed column-name constants, the ALL_COLUMNS projection, and
 * the create statement. Each row may point at a media content row through MEDIA_CONTENT_ID. The
 * create statement takes that table's name and key column straight from MediaContentTable, so
 * changing those constants changes this schema too.
 */
package app.database.tables;

public class MediaTable {
    public static final String TABLE_NAME = "media";

    public static final String _ID = "media__id";
    public static final String AUTH = "media_auth";
    public static final String CREATED_AT = "media_createdAt";
    public static final String UPDATED_AT = "media_updatedAt";
    public static final String SYNC_STATUS = "media_syncStatus";
    public static final String IS_DELETED = "media_isDeleted";
    /**
     * A plain integer column; unlike MEDIA_CONTENT_ID, it has no references clause in the create
     * statement.
     */
    public static final String FK_AUDIT_ITEM_ID = "media_fkAuditItemId";
    public static final String MEDIA_ID = "media_mediaId";
    public static final String NAME = "media_name";
    public static final String CONTENT_TYPE = "media_contentType";
    public static final String CONTENT = "media_content";
    /**
     * IS_DESTROY and IS_NAME_UPDATE_ONLY are nullable integers with no default, so rows inserted
     * without them read back null, not 0.
     */
    public static final String IS_DESTROY = "media_isDestroy";
    public static final String IS_NAME_UPDATE_ONLY = "media_mIsOnluNameUpdate";
    public static final String ORIGINAL_URL = "media_originalUrl";
    public static final String THUMBNAIL_URL = "media_thumbnailUrl";
    public static final String BIG_THUMBNAIL_URL = "media_bigThumbnailUrl";
    public static final String FILE_TYPE = "media_fileType";
    public static final String URL = "media_url";
    public static final String MEDIA_CONTENT_ID = "media_mediaContentId";

    public static String[] ALL_COLUMNS = {
            _ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            FK_AUDIT_ITEM_ID, MEDIA_ID, NAME, CONTENT_TYPE, CONTENT,
            IS_DESTROY, IS_NAME_UPDATE_ONLY, ORIGINAL_URL, THUMBNAIL_URL,
            BIG_THUMBNAIL_URL, FILE_TYPE, URL,MEDIA_CONTENT_ID};

    /**
     * NAME is the only not-null column apart from SYNC_STATUS and IS_DELETED, so an insert without
     * a name fails. The MEDIA_CONTENT_ID reference has no ON DELETE action. With foreign keys
     * enforced, SQLite therefore refuses to delete a media content row that a media row still
     * references.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + AUTH + " integer default 15, "
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + FK_AUDIT_ITEM_ID + " integer, "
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
            + MEDIA_CONTENT_ID + " integer references "+MediaContentTable.TABLE_NAME+" ("+MediaContentTable._ID+")"+
            ");";


}
