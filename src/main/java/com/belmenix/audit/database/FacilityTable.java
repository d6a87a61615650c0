package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database management for facility table
 *
 */
public class FacilityTable
{
    /** database table name */
    public static final String TABLE_NAME = "facility";

    /** Facility table columns */
    public static final String _ID = TABLE_NAME + "_" + BaseColumns._ID;
    /** auth of this belmenix json object */
    public static final String AUTH = TABLE_NAME+"_auth";
    /* creation date */
    public static final String CREATED_AT = TABLE_NAME + "_createdAt";
    /* date of the last modification/update */
    public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
    /* status of this item with the server */
    public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
    /* if this item has been deleted */
    public static final String IS_DELETED = TABLE_NAME + "_isDeleted";
    /** column definition */
    public static final String COMPANY_ID = TABLE_NAME + "_companyId";
    /** column definition */
    public static final String JURISDICTION_ID = TABLE_NAME + "_jurisdictionId";

    /**
     * Stored as a plain integer with no foreign key, so nothing checks that the referenced row
     * exists.
     */
    public static final String PLANT_MANAGER_ID = TABLE_NAME + "_plantManagerId";
    /* server side identifier of this facility */
    public static final String FACILITY_ID = TABLE_NAME + "_facilityId";
    /* name of this facility address */
    public static final String NAME = TABLE_NAME + "_name";
    /* street address of this facility */
    public static final String STREET = TABLE_NAME + "_street";
    /* city address of this facility */
    public static final String CITY = TABLE_NAME + "_city";
    /* province address of this facility */
    public static final String PROVINCE = TABLE_NAME + "_province";
    /* country address of this facility */
    public static final String COUNTRY = TABLE_NAME + "_country";
    /* postal code of this facility address */
    public static final String POSTAL_CODE = TABLE_NAME + "_postalCode";
    /* primary activity of this facility */
    public static final String PRIMARY_ACTIVITY = TABLE_NAME + "_primaryActivity";
    /* url of this facility */
    public static final String URL = TABLE_NAME + "_url";
    /* page of this facility */
    public static final String PAGE = TABLE_NAME + "_page";

    /**
     * Same order as DATABASE_CREATE. A column added here also has to go into DATABASE_CREATE and
     * into a new upgrade step, because onCreate only runs on a fresh database.
     */
    public static String[] ALL_COLUMNS = {
            _ID,
            AUTH,
            CREATED_AT,
            UPDATED_AT,
            SYNC_STATUS,
            IS_DELETED,
            COMPANY_ID,
            JURISDICTION_ID,
            PLANT_MANAGER_ID,
            FACILITY_ID,
            NAME,
            STREET,
            CITY,
            PROVINCE,
            COUNTRY,
            POSTAL_CODE,
            PRIMARY_ACTIVITY,
            URL,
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
                    + COMPANY_ID + " integer,"
                    + JURISDICTION_ID + " integer,"
                    + PLANT_MANAGER_ID + " integer,"
                    + FACILITY_ID + " integer unique,"
                    + NAME + " text,"
                    + STREET + " text,"
                    + CITY + " text,"
                    + PROVINCE + " text,"
                    + COUNTRY + " text,"
                    + POSTAL_CODE+ " text,"
                    + PRIMARY_ACTIVITY + " text,"
                    + URL + " text,"
                    + PAGE + " integer"
                    + ");";

    /**
     * FACILITY_ID is unique, so a second row with the same server id is refused. SQLite treats
     * NULLs as distinct, so any number of rows without a server id can exist together. SYNC_STATUS
     * and IS_DELETED default to 0 and AUTH to 15 when an insert leaves them out.
     */
    public static void onCreate(SQLiteDatabase db){
        db.execSQL(DATABASE_CREATE);
    }

}
