/*
 * Defines the SQLite schema for audit items, using column-name constants, a create statement and a
 * column list for queries. Each item row links to its audit through LOCAL_AUDIT_ID, and deleting
 * that audit cascades to the item when the connection enforces foreign keys. Every name is
 * prefixed with the table name, so for example STATUS becomes "auditItem_status". onCreate
 * executes the statement on the database it receives.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class AuditItemTable {
    public static final String TABLE_NAME = "auditItem";

    public static final String _ID = TABLE_NAME + "__id";
    public static final String AUTH = TABLE_NAME + "_auth";
    public static final String CREATED_AT = TABLE_NAME + "_createdAt";
    public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";

    public static final String LOCAL_AUDIT_ID = TABLE_NAME + "_localAuditId";
    /**
     * Stored under the column name "auditItem_checklistItemId". The create statement makes it
     * unique, which allows one row per server item id; nulls do not count as duplicates.
     */
    public static final String AUDIT_ITEM_ID = TABLE_NAME + "_checklistItemId";
    public static final String NAME = TABLE_NAME + "_name";
    public static final String STATUS = TABLE_NAME + "_status";
    public static final String JUMP_INDICATOR = TABLE_NAME + "_jumpindicator";
    public static final String JUMP_CODE = TABLE_NAME + "_jumpcode";
    public static final String QUESTION_CODE =  TABLE_NAME + "_questioncode";
    public static final String STATUS_VALUE =  TABLE_NAME + "_statusValue";
    public static final String NOTES =  TABLE_NAME + "_notes";
    public static final String REQUIREMENT = TABLE_NAME + "_requirement";
    public static final String WEIGHT = TABLE_NAME + "_weight";
    public static final String GROUPING = TABLE_NAME + "_grouping";
    public static final String POSITION = TABLE_NAME + "_position";
    public static final String DETAILS = TABLE_NAME + "_details";
    public static final String DETAILS_WITH_LINKS = TABLE_NAME + "_detailsWithLinks";
    public static final String ADDITIONAL_INFO = TABLE_NAME + "_additionalInfo";
    public static final String FILES_UPDATED_AT = TABLE_NAME + "_filesUpdatedAt";

    public static final String URL = TABLE_NAME + "_url";
    public static final String PAGE = TABLE_NAME + "_page";
    /**
     * The column is named "auditItem_assets" and is a plain integer with no foreign key, so the
     * schema does not check it against the assets table.
     */
    public static final String LOCAL_LIST_ASSETS_ID = TABLE_NAME + "_assets";
    public static final String LOCAL_LIST_STATUS_TEXT = TABLE_NAME + "_statustext";
    public static final String LOCAL_LIST_STATUS_COLOR = TABLE_NAME + "_statuscolor";
    public static final String STATUS_COLOR_SERVER = TABLE_NAME + "_statuscolorserver";


    /**
     * The comma after STATUS_COLOR_SERVER separates the last column from the table-level foreign
     * key clause. LOCAL_AUDIT_ID has no not-null rule, so items with no audit are accepted.
     * SYNC_STATUS and IS_DELETED default to 0.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME
                + "(" + _ID + " integer primary key autoincrement, "
                + AUTH + " integer default 15, "
                + CREATED_AT + " text," + UPDATED_AT + " text,"
                + SYNC_STATUS + " integer not null default 0,"
                + IS_DELETED + " integer not null default 0,"

                + LOCAL_AUDIT_ID + " integer, "
                + AUDIT_ITEM_ID + " integer unique, "
                + NAME + " text,"
                + STATUS + " text,"
                + JUMP_INDICATOR + " text,"
                + JUMP_CODE + " text,"
                + QUESTION_CODE + " text,"
                + STATUS_VALUE + " integer,"
                + NOTES + " text,"
                + REQUIREMENT + " text,"
                + WEIGHT + " integer,"
                + GROUPING + " text,"
                + POSITION + " integer,"
                + DETAILS + " text,"
                + DETAILS_WITH_LINKS + " text,"
                + ADDITIONAL_INFO + " text,"
                + FILES_UPDATED_AT + " text,"
                + URL + " text,"
                + PAGE + " integer,"

                + LOCAL_LIST_ASSETS_ID + " integer,"

                + LOCAL_LIST_STATUS_TEXT + " text,"
                + LOCAL_LIST_STATUS_COLOR + " text,"
                + STATUS_COLOR_SERVER + " text,"

                + " FOREIGN KEY (" + LOCAL_AUDIT_ID + ") REFERENCES "
                + AuditTable.TABLE_NAME + " (" + AuditTable._ID + ") ON DELETE CASCADE"
            +");";

    /**
     * Holds all 29 columns in create-statement order, so indexes in a cursor built from this array
     * match the schema.
     */
    public static String[] ALL_COLUMNS = {
        _ID,
        AUTH,
        CREATED_AT,
        UPDATED_AT,
        SYNC_STATUS,
        IS_DELETED,

        LOCAL_AUDIT_ID,
        AUDIT_ITEM_ID,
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

        LOCAL_LIST_ASSETS_ID,

        LOCAL_LIST_STATUS_TEXT,
        LOCAL_LIST_STATUS_COLOR,
        STATUS_COLOR_SERVER
    };

    /**
     * Executes a plain create table, which throws if the table already exists, so call it once per
     * fresh database.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
}
