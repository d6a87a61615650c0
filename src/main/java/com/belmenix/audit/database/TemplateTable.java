/*
 * Defines the SQLite schema for templates, whose local _ID is what template items and custom
 * fields reference. The class only supplies names and the create statement. onCreate executes that
 * statement once against a new database, and queries address columns through ALL_COLUMNS and these
 * constants.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class TemplateTable {
    public static final String TABLE_NAME = "template";
    public static final String _ID = "template__id";
    public static final String SYNC_STATUS = "template_syncStatus";
    public static final String IS_DELETED = "template_isDeleted";
    public static final String TEMPLATE_ID = "template_templateId";
    public static final String LANGUAGE = "template_language";
    public static final String TITLE = "template_title";
    public static final String SCOPE = "template_scope";
    public static final String STATUSES = "template_statuses";
    public static final String LINKIFY_ITEMS = "template_linkifyItems";
    public static final String PRICE_IN_CENTS = "template_priceInCents";
    public static final String APPLE_PURCHASE_ID = "template_applePurchaseId";
    public static final String USE_COUNT = "template_useCount";
    public static final String DOWNLOAD_COUNT = "template_downloadCount";
    static final String AUTH = "template_auth";
    public static final String UNLOCKED = "template_unlocked";
    public static final String ITEMS_UPDATED_AT = "template_itemsUpdatedAt";
    public static final String CUSTOM_LABEL = "template_cutom_label";
    public static final String URL = "template_url";
    public static final String PAGE = "template_page";
    public static final String UPDATED_AT = "template_updatedAt";
    public static final String CREATED_AT = "template_createdAt";
    public static final String COMPANY_ID = "template_companyId";

    /**
     * Cursor indexes follow this order, which differs from the table's. LANGUAGE comes before
     * TEMPLATE_ID here but after it in the create statement, so index-based reads must use these
     * positions.
     */
    public static String[] ALL_COLUMNS = new String[]{_ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            LANGUAGE, TEMPLATE_ID, TITLE, SCOPE, STATUSES, LINKIFY_ITEMS, PRICE_IN_CENTS,
            APPLE_PURCHASE_ID, USE_COUNT, DOWNLOAD_COUNT, UNLOCKED, ITEMS_UPDATED_AT, CUSTOM_LABEL,
            URL, PAGE, COMPANY_ID};

    /**
     * PAGE is not null and has no default, so every insert must supply it or fail. TEMPLATE_ID is
     * unique, so a second row with the same non-null id is rejected, while rows with a null id may
     * repeat. AUTH defaults to 15, and SYNC_STATUS and IS_DELETED default to 0.
     */
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + AUTH + " integer default 15, "
                    + CREATED_AT + " text,"
                    + UPDATED_AT + " text,"
                    + SYNC_STATUS + " integer not null default 0,"
                    + IS_DELETED + " integer not null default 0,"
                    + TEMPLATE_ID + " integer unique, "
                    + LANGUAGE + " text,"
                    + TITLE + " text,"
                    + SCOPE + " text,"
                    + STATUSES + " text,"
                    + LINKIFY_ITEMS + " integer,"
                    + PRICE_IN_CENTS + " integer,"
                    + APPLE_PURCHASE_ID + " text,"
                    + USE_COUNT + " integer,"
                    + DOWNLOAD_COUNT + " text,"
                    + UNLOCKED + " integer,"
                    + ITEMS_UPDATED_AT + " text,"
                    + CUSTOM_LABEL + " text,"
                    + URL + " text,"
                    + PAGE + " integer not null,"
                    + COMPANY_ID + " integer" + ");";

    /**
     * Runs the statement without IF NOT EXISTS, so calling it on a database that already has a
     * template table throws SQLException.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }


}
