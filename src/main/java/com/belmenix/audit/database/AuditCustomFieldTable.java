/*
 * Defines the SQLite table that holds named custom field values for each audit, keyed by the audit
 * row together with the field name; onCreate runs its create statement.
 */
package com.belmenix.audit.database;

import android.database.sqlite.SQLiteDatabase;

public class AuditCustomFieldTable {
	public static final String TABLE_NAME = "auditCustomField";

	public static final String LOCAL_AUDIT_ID = TABLE_NAME + "_localAuditId";
	public static final String REMOTE_ID = TABLE_NAME + "_remoteId";
	public static final String NAME = TABLE_NAME + "_name";
	public static final String VALUE = TABLE_NAME + "_value";

	/**
	 * The composite primary key allows one value per field name per audit, so a duplicate pair is
	 * rejected. Deleting the audit row removes its fields when foreign keys are enforced.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "(" 
					+ LOCAL_AUDIT_ID + " integer references "
						+ AuditTable.TABLE_NAME + " (" + AuditTable._ID + ") on delete cascade, "
					+ REMOTE_ID + " integer, "
					+ NAME + " text not null, "
					+ VALUE + " text, "
				+ "primary key"
				+ " ("
					+ LOCAL_AUDIT_ID + ", "
					+ NAME
				+ ")"
			+ ");";

	public static String[] ALL_COLUMNS = {
		LOCAL_AUDIT_ID,
		REMOTE_ID,
		NAME,
		VALUE
	};

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
}
