/*
 * Defines the SQLite schema of the template table, which TemplateItemTable's foreign key targets
 * through TABLE_NAME and _ID. A private create statement makes the remote template id unique and
 * requires a page on every row. ALL_COLUMNS serves as the projection, and its order differs from
 * the create statement: it lists LANGUAGE before TEMPLATE_ID, while the create statement lists
 * them the other way round. Cursor indices follow this array, not the table layout.
 */
package app.database.tables;

public class TemplateTable {

    public static final String TABLE_NAME = "template";

    /**
     * Resolves to "template__id"; TemplateItemTable's LOCAL_TEMPLATE_ID refers to it with ON
     * DELETE CASCADE.
     */
    public static final String _ID = TABLE_NAME + "__id";

    public static final String AUTH = TABLE_NAME + "_" + "auth";

    public static final String CREATED_AT = TABLE_NAME + "_" + "createdAt";

    public static final String UPDATED_AT = TABLE_NAME + "_" + "updatedAt";

    public static final String SYNC_STATUS = TABLE_NAME + "_" + "syncStatus";

    public static final String IS_DELETED = TABLE_NAME + "_" + "isDeleted";

    public static final String LANGUAGE = TABLE_NAME + "_" + "language";

    /**
     * Unique in the create statement, so two rows cannot share the same non-null remote template
     * id.
     */
    public static final String TEMPLATE_ID = TABLE_NAME + "_" + "templateId";

    public static final String TITLE = TABLE_NAME + "_" + "title";

    public static final String SCOPE = TABLE_NAME + "_" + "scope";

    public static final String STATUSES = TABLE_NAME + "_" + "statuses";

    public static final String LINKIFY_ITEMS = TABLE_NAME + "_" + "linkifyItems";

    public static final String PRICE_IN_CENTS = TABLE_NAME + "_" + "priceInCents";

    public static final String APPLE_PURCHASE_ID = TABLE_NAME + "_" + "applePurchaseId";

    public static final String USE_COUNT = TABLE_NAME + "_" + "useCount";

    /**
     * Declared with text type while USE_COUNT is integer, so values stored here take text affinity
     * under SQLite.
     */
    public static final String DOWNLOAD_COUNT = TABLE_NAME + "_" + "downloadCount";

    public static final String UNLOCKED = TABLE_NAME + "_" + "unlocked";

    public static final String ITEMS_UPDATED_AT = TABLE_NAME + "_" + "itemsUpdatedAt";

    /**
     * The stored column name resolves to "template_cutom_label", spelled as given in the suffix.
     */
    public static final String CUSTOM_LABEL = TABLE_NAME + "_" + "cutom_label";

    public static final String URL = TABLE_NAME + "_" + "url";

    /**
     * Not null with no default, so an insert that omits the page fails.
     */
    public static final String PAGE = TABLE_NAME + "_" + "page";

    public static final String COMPANY_ID = TABLE_NAME + "_" + "companyId";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " +
            TABLE_NAME + "(" +
            _ID + " integer primary key autoincrement, " +
            AUTH + " integer default 15, " +
            CREATED_AT + " text," +
            UPDATED_AT + " text," +
            SYNC_STATUS + " integer not null default 0," +
            IS_DELETED + " integer not null default 0," +
            TEMPLATE_ID + " integer unique, " +
            LANGUAGE + " text," +
            TITLE + " text," +
            SCOPE + " text," +
            STATUSES + " text," +
            LINKIFY_ITEMS + " integer," +
            PRICE_IN_CENTS + " integer," +
            APPLE_PURCHASE_ID + " text," +
            USE_COUNT + " integer," +
            DOWNLOAD_COUNT + " text," +
            UNLOCKED + " integer," +
            ITEMS_UPDATED_AT + " text," +
            CUSTOM_LABEL + " text," +
            URL + " text," +
            PAGE + " integer not null," +
            COMPANY_ID + " integer" +
            ");";

    /**
     * Order here decides cursor indices: LANGUAGE is at index 6 and TEMPLATE_ID at index 7, the
     * reverse of the create statement.
     */
    public static String ALL_COLUMNS[] = {
            _ID,
            AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
            LANGUAGE,
            TEMPLATE_ID,
            TITLE,
            SCOPE,
            STATUSES,
            LINKIFY_ITEMS,
            PRICE_IN_CENTS,
            APPLE_PURCHASE_ID,
            USE_COUNT,
            DOWNLOAD_COUNT,
            UNLOCKED,
            ITEMS_UPDATED_AT,
            CUSTOM_LABEL,
            URL,
            PAGE,
            COMPANY_ID
    };
}
