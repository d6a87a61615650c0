/*
 * Defines the SQLite table for company records, keyed locally by _ID and uniquely by the server
 * company id, with onCreate running its create statement.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class CompanyTable {

	public static final String TABLE_NAME = "company";

	public static final String _ID = TABLE_NAME + "__id";
	public static final String COMPANY_ID = TABLE_NAME + "_companyId";
	/**
	 * Package-private, so only this package names it directly, though ALL_COLUMNS still exposes
	 * its value.
	 */
	static final String AUTH = TABLE_NAME + "_auth";
	public static final String TRIAL_DAYS_LEFT = TABLE_NAME + "_trialDaysLeft";
	public static final String CREATED_AT = TABLE_NAME + "_createdAt";
    public static final String UPDATED_AT = TABLE_NAME + "_updatedAt";
	public static final String SYNC_STATUS = TABLE_NAME + "_syncStatus";
	public static final String IS_DELETED = TABLE_NAME + "_isDeleted";

	/**
	 * A unique COMPANY_ID means one local row per server company. TRIAL_DAYS_LEFT has no default
	 * and stays null until it is set.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" 
					+ _ID + " integer primary key autoincrement, "	
					+ AUTH + " integer default 15, "
					+ CREATED_AT + " text,"
                    + UPDATED_AT + " text,"
					+ SYNC_STATUS + " integer not null default 0,"
					+ IS_DELETED + " integer not null default 0,"
					
					+ COMPANY_ID + " integer unique,"
					+ TRIAL_DAYS_LEFT + " integer" 
			 + ");";

	public static String[] ALL_COLUMNS = {
        _ID,
        AUTH,
        CREATED_AT,
        UPDATED_AT,
        SYNC_STATUS,
        IS_DELETED,

        COMPANY_ID,
        TRIAL_DAYS_LEFT
	};

	/**
	 * Throws on a second run against the same database, since the table would already exist.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	
}
