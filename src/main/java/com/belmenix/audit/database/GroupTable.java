package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database management for groups table
 *
 */
public class GroupTable
{
    /** database table name */
    public static final String TABLE_NAME = "groups";

    /** Group table columns */
    public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
    /** auth of this belmenix json object */
    static final String AUTH = TABLE_NAME+"_auth";
    /* creation date */
    public static final String CREATED_AT = TABLE_NAME + "_createdAt";
    /* date of the last modification/update */
    public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
    /* status of the item with the server */
    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    /* if this item has been deleted */
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";
    /* server side identifier of the group */
    public static final String GROUP_ID = TABLE_NAME  + "_groupId";
    /** column definition */
    public static final String NAME = TABLE_NAME + "_name";
    /** column definition */
    public static final String VIRTUAL_GROUP = TABLE_NAME + "_virtual_group";
    /* page of this group in the list of group  */
    public static final String PAGE = TABLE_NAME + "_page";

    /**
     * AUTH is package-private, unlike the other constants, yet this public projection still
     * includes it.
     */
    public static String[] ALL_COLUMNS = {
            _ID,
            AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
            GROUP_ID,
            NAME,
            VIRTUAL_GROUP,
            PAGE
    };

    /** Database creation sql statement */
    private static final String DATABASE_CREATE =
            "create table "
                    + TABLE_NAME + "("
                    + _ID + " integer primary key autoincrement, "
                    + AUTH + " integer default 15, "
                    + CREATED_AT + " text,"
                    + UPDATED_AT + " text,"
                    + SYNC_STATUS + " integer not null default 0,"
                    + IS_DELETED + " integer not null default 0,"
                    + GROUP_ID + " integer unique,"
                    + NAME + " text not null,"
                    + VIRTUAL_GROUP + " integer,"
                    + PAGE + " integer"
                    + ");";

    /**
     * NAME is not null, so an insert without a name fails. GROUP_ID is unique but allows many
     * NULLs. Rows that existed before version 35 had PAGE set to 1 by the helper's upgrade.
     */
    public static void onCreate(SQLiteDatabase db){
        db.execSQL(DATABASE_CREATE);
    }

}
