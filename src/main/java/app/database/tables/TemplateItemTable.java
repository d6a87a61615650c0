/*
 * Defines the SQLite schema of the template item table as string constants. Each column name is
 * the table name, an underscore and a suffix, so it cannot collide with the same-suffixed columns
 * of the other tables. A private create statement gives these names their types and defaults, a
 * unique constraint on the remote item id, and a foreign key to the template table's local id that
 * cascades deletes. A separate statement indexes that foreign key column. ALL_COLUMNS lists the
 * same names in create order for use as a query projection.
 */
package app.database.tables;

public class TemplateItemTable {

    public static final String TABLE_NAME = "templateItem";

    /**
     * Resolves to "templateItem__id", a double underscore rather than the single one the other
     * columns use, and serves as the autoincrement primary key.
     */
    public static final String _ID = TABLE_NAME + "__id";

    /**
     * The create statement gives this column a default of 15 when an insert omits it.
     */
    public static final String AUTH = TABLE_NAME + "_" + "auth";

    public static final String CREATED_AT = TABLE_NAME + "_" + "createdAt";

    public static final String UPDATED_AT = TABLE_NAME + "_" + "updatedAt";

    /**
     * Declared not null with default 0, so an insert may leave it out but cannot store null in it;
     * IS_DELETED below follows the same rule.
     */
    public static final String SYNC_STATUS = TABLE_NAME + "_" + "syncStatus";

    public static final String IS_DELETED = TABLE_NAME + "_" + "isDeleted";

    /**
     * Points at TemplateTable._ID with ON DELETE CASCADE, so when SQLite foreign key enforcement
     * is on, deleting a template row also deletes its item rows.
     */
    public static final String LOCAL_TEMPLATE_ID = TABLE_NAME + "_" + "localTemplateId";

    /**
     * Unique in the create statement: a second row with the same non-null value fails to insert,
     * while SQLite still allows several null values.
     */
    public static final String TEMPLATE_ITEM_ID = TABLE_NAME + "_" + "templateItemId";

    public static final String NAME = TABLE_NAME + "_" + "name";

    public static final String STATUS = TABLE_NAME + "_" + "status";

    /**
     * The lowercase suffixes here and in the next two constants are the real stored column names,
     * such as "templateItem_jumpindicator"; changing a suffix renames the column and no longer
     * matches tables already created.
     */
    public static final String JUMP_INDICATOR = TABLE_NAME + "_" + "jumpindicator";

    public static final String JUMP_CODE = TABLE_NAME + "_" + "jumpcode";

    public static final String QUESTION_CODE = TABLE_NAME + "_" + "questioncode";

    public static final String STATUS_VALUE = TABLE_NAME + "_" + "statusValue";

    public static final String NOTES = TABLE_NAME + "_" + "notes";

    public static final String REQUIREMENT = TABLE_NAME + "_" + "requirement";

    public static final String WEIGHT = TABLE_NAME + "_" + "weight";

    public static final String GROUPING = TABLE_NAME + "_" + "grouping";

    public static final String POSITION = TABLE_NAME + "_" + "position";

    public static final String DETAILS = TABLE_NAME + "_" + "details";

    public static final String DETAILS_WITH_LINKS = TABLE_NAME + "_" + "detailsWithLinks";

    public static final String ADDITIONAL_INFO = TABLE_NAME + "_" + "additionalInfo";

    public static final String FILES_UPDATED_AT = TABLE_NAME + "_" + "filesUpdatedAt";

    public static final String URL = TABLE_NAME + "_" + "url";

    public static final String PAGE = TABLE_NAME + "_" + "page";

    /**
     * The constant name differs from the stored name, which resolves to "templateItem_statustext";
     * the color column below resolves to "templateItem_statuscolor".
     */
    public static final String LOCAL_LIST_STATUS_TEXT = TABLE_NAME + "_" + "statustext";

    public static final String LOCAL_LIST_STATUS_COLOR = TABLE_NAME + "_" + "statuscolor";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            TABLE_NAME + "(" +
            _ID + " integer primary key autoincrement, " +
            AUTH + " integer default 15, " +
            CREATED_AT + " text," +
            UPDATED_AT + " text," +
            SYNC_STATUS + " integer not null default 0," +
            IS_DELETED + " integer not null default 0," +
            LOCAL_TEMPLATE_ID + " integer, " +
            TEMPLATE_ITEM_ID + " integer unique, " +
            NAME + " text," +
            STATUS + " text," +
            JUMP_INDICATOR + " text," +
            JUMP_CODE + " text," +
            QUESTION_CODE + " text," +
            STATUS_VALUE + " integer," +
            NOTES + " text," +
            REQUIREMENT + " text," +
            WEIGHT + " integer," +
            GROUPING + " text," +
            POSITION + " integer," +
            DETAILS + " text," +
            DETAILS_WITH_LINKS + " text," +
            ADDITIONAL_INFO + " text," +
            FILES_UPDATED_AT + " text," +
            URL + " text," +
            PAGE + " integer," +
            LOCAL_LIST_STATUS_TEXT + " text," +
            LOCAL_LIST_STATUS_COLOR + " text, " +
            "FOREIGN KEY (" + LOCAL_TEMPLATE_ID + ") REFERENCES " + TemplateTable.TABLE_NAME + " (" + TemplateTable._ID + ") ON DELETE CASCADE);";

    /**
     * The index takes the column's own name, "templateItem_localTemplateId", and has no IF NOT
     * EXISTS, so running it a second time on the same database fails.
     */
    public static final String DATABASE_CREATE_INDEX = "CREATE INDEX "  + LOCAL_TEMPLATE_ID + " ON " + TABLE_NAME + " (" + LOCAL_TEMPLATE_ID + ");" ;

    /**
     * Cursor column indices follow the order of this projection, so inserting a name in the middle
     * shifts every later index.
     */
    public static String ALL_COLUMNS[] = {
            _ID,
            AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
            LOCAL_TEMPLATE_ID,
            TEMPLATE_ITEM_ID,
            NAME,
            STATUS,
            JUMP_INDICATOR,
            JUMP_CODE,
            QUESTION_CODE,
            STATUS_VALUE,
            NOTES,
            REQUIREMENT,
            WEIGHT,
            GROUPING,
            POSITION,
            DETAILS,
            DETAILS_WITH_LINKS,
            ADDITIONAL_INFO,
            FILES_UPDATED_AT,
            URL,
            PAGE,
            LOCAL_LIST_STATUS_TEXT,
            LOCAL_LIST_STATUS_COLOR
    };

}
