/*
 * Defines the local tag table: five bookkeeping columns, a unique TAG_ID and a NAME, listed in
 * ALL_COLUMNS in declaration order.
 */
package app.database.tables;

public class TagTable {
    public static final String TABLE_NAME = "tag";

    public static final String _ID = "tag__id";
    public static final String CREATED_AT = "tag_createdAt";
    public static final String UPDATED_AT= "tag_updatedAt";
    public static final String SYNC_STATUS = "tag_syncStatus";
    public static final String IS_DELETED = "tag_isDeleted";

    public static final String TAG_ID = "tag_tagId";
    public static final String NAME = "tag_name";

    public static String[] ALL_COLUMNS = {
            _ID, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            TAG_ID, NAME};


    /**
     * TAG_ID is unique, so a duplicate insert fails. NAME is nullable, and the table has no AUTH
     * column.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + CREATED_AT + " text,"
            + UPDATED_AT + " text,"
            + SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + TAG_ID + " integer unique, "
            + NAME + " text);";
}
