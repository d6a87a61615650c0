/*
 * Defines the SQLite schema of the user table as prefixed column name constants. Its private
 * create statement makes the remote user id unique and requires an email. ALL_COLUMNS lists the
 * same eleven names, in create order, as a projection.
 */
package app.database.tables;

public class UserTable {

    public static final String TABLE_NAME = "user";

    /**
     * Resolves to "user__id", the autoincrement primary key.
     */
    public static final String _ID = TABLE_NAME + "__id";

    public static final String AUTH = TABLE_NAME + "_" + "auth";

    public static final String CREATED_AT = TABLE_NAME + "_" + "createdAt";

    public static final String UPDATED_AT = TABLE_NAME + "_" + "updatedAt";

    public static final String SYNC_STATUS = TABLE_NAME + "_" + "syncStatus";

    public static final String IS_DELETED = TABLE_NAME + "_" + "isDeleted";

    /**
     * Unique in the create statement, so a second row with the same non-null remote user id fails
     * to insert.
     */
    public static final String USER_ID = TABLE_NAME + "_" + "userId";

    /**
     * Not null with no default, so every insert must supply an email.
     */
    public static final String EMAIL = TABLE_NAME + "_" + "email";

    public static final String FIRST_NAME = TABLE_NAME + "_" + "firstName";

    public static final String LAST_NAME = TABLE_NAME + "_" + "lastName";

    public static final String PAGE = TABLE_NAME + "_" + "page";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            TABLE_NAME + "(" +
            _ID + " integer primary key autoincrement, " +
            AUTH + " integer default 15, " +
            CREATED_AT + " text," +
            UPDATED_AT + " text," +
            SYNC_STATUS + " integer not null default 0," +
            IS_DELETED + " integer not null default 0," +
            USER_ID + " integer unique," +
            EMAIL + " text not null," +
            FIRST_NAME + " text," +
            LAST_NAME + " text," +
            PAGE + " integer" +
            ");";

    public static String ALL_COLUMNS[] = {
            _ID,
            AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
            USER_ID,
            EMAIL,
            FIRST_NAME,
            LAST_NAME,
            PAGE
    };

}
