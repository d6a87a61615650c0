package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database management for Status table
 *
 */
public class StatusTable
{
    /** database table name */
    public static final String TABLE_NAME = "status";

    /** status table column about status table columns */
    public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
    /* status text */
    public static final String TEXT = TABLE_NAME + "_text";
    /* color of the status text */
    public static final String COLOR = TABLE_NAME + "_color";
    /* local id of the correspondent audit item */
    public static final String ITEM_ID = TABLE_NAME + "_itemid";

    /**
     * ITEM_ID is a plain integer with no foreign key, so deleting an audit item does not remove
     * its status rows. This table has no sync, delete or auth columns.
     */
    public static String[] ALL_COLUMNS = {
            _ID,
            TEXT,
            COLOR,
            ITEM_ID
    };

    /** Database creation sql statement */
    private static final String DATABASE_CREATE =
            "create table " + TABLE_NAME + "("
                    +_ID + " integer primary key autoincrement, "
                    + TEXT + " text,"
                    + COLOR + " text,"
                    + ITEM_ID + " integer"
                    +");";

    /**
     * Every column except _ID is nullable, so a status row may lack text or color.
     */
    public static void onCreate(SQLiteDatabase db){
        db.execSQL(DATABASE_CREATE);
    }

}
