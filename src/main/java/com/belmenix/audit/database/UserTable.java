/*
 * Defines the SQLite schema for users and creates the table when onCreate runs. EMAIL is the only
 * required column without a default, so an insert lacking it fails. USER_ID is unique, so a
 * repeated non-null id is rejected while null ids may repeat.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {
    public static final String TABLE_NAME = "user";
    public static final String _ID = "user__id";
    public static final String SYNC_STATUS = "user_syncStatus";
    public static final String IS_DELETED = "user_isDeleted";
    public static final String USER_ID = "user_userId";
    public static final String EMAIL = "user_email";
    public static final String FIRST_NAME = "user_firstName";
    public static final String LAST_NAME = "user_lastName";
    public static final String UPDATED_AT = "user_updatedAt";
    public static final String CREATED_AT = "user_createdAt";
    public static final String PAGE = "user_page";
    static final String AUTH = "user_auth";

    /**
     * The order matches the create statement, so cursor indexes line up with the table's column
     * order. Unlike in the template table, PAGE may be null here.
     */
    public static String[] ALL_COLUMNS = new String[]{_ID, AUTH, CREATED_AT, UPDATED_AT, SYNC_STATUS, IS_DELETED,
            USER_ID, EMAIL, FIRST_NAME, LAST_NAME, PAGE};

    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" +
            _ID + " integer primary key autoincrement, " +
            AUTH + " integer default 15, " +
            CREATED_AT + " text," +
            UPDATED_AT + " text," +
            SYNC_STATUS + " integer not null default 0,"
            + IS_DELETED + " integer not null default 0,"
            + USER_ID + " integer unique,"
            + EMAIL + " text not null,"
            + FIRST_NAME + " text,"
            + LAST_NAME + " text,"
            + PAGE + " integer)" + ";";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
}
